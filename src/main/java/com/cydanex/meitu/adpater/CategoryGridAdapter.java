/*
 * Fills a grid with one cell per category. Each cell shows a rounded icon loaded through Glide
 * with a local placeholder and the category name, and a tap opens CategoryListActivity for that
 * category. Cells are inflated once and their child views are cached in the view tag, so recycled
 * cells skip findViewById and are fully rebound from the list.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.CategoryListActivity;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<Category> mListData;

    public CategoryGridAdapter(Context context, List<Category> listData){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListData = listData;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        if (mListData != null){
            return mListData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.category_grid_item,null);
            mHolder = new ViewHolder();
            mHolder.categoryIv = convertView.findViewById(R.id.iv_category);
            mHolder.nameTv = convertView.findViewById(R.id.tv_name);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below captures this category and not a later one.
        final Category category = mListData.get(position);
        Glide.with(mContext)
                .load(category.getIcon())
                .placeholder(R.drawable.hunsha)
                .dontAnimate()
                .into(mHolder.categoryIv);
        mHolder.categoryIv.setType(1);
        mHolder.categoryIv.setRoundRadius(10);
        mHolder.nameTv.setText(category.getName());
        // A new listener replaces the old one on each bind, so a recycled cell opens the category
        // it now shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryListActivity.show(mContext,category);
            }
        });
        return convertView;
    }


    private class ViewHolder{
        MyCornerImageView categoryIv;
        TextView nameTv;
    }
}
