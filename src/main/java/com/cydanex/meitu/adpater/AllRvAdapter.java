/*
 * Shows a row of category icons in a RecyclerView. Each row loads its icon with Glide, opens
 * CategoryListActivity for that category when tapped, and sizes its own container so the first and
 * last items hug the edges while middle items take a double share of the width. The stored context
 * is used for image loading, navigation and screen measurement, and must be an Activity because
 * bindData casts it to one.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.CategoryListActivity;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.PublicTools;

import java.util.List;

public class AllRvAdapter extends RecyclerView.Adapter<AllRvAdapter.AllViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<Category> mListData;

    private static final int FOLLOWADD = 1000;
    private static final int FOLLOWCANCEL = 1001;

    User optionUser;
    View optionView;

    public AllRvAdapter(Context context,List<Category> mListData){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mListData = mListData;
    }


    @NonNull
    @Override
    public AllViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AllViewHolder mViewHolder = new AllViewHolder(mInflater.inflate(R.layout.all_list_item,null));
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AllViewHolder holder, int position) {
        holder.bindData(mListData.get(position),position);
    }

    @Override
    public int getItemCount() {
        if (mListData != null){
            return mListData.size();
        }
        return 0;
    }

    public class AllViewHolder extends RecyclerView.ViewHolder {

        ImageView cate_img;
        LinearLayout lin_view;

        public AllViewHolder(@NonNull View itemView) {
            super(itemView);
            cate_img = itemView.findViewById(R.id.cate_img);
            lin_view = itemView.findViewById(R.id.lin_view);
        }

        public void bindData(final Category category, final int position){
            Glide.with(mContext)
                    .load(category.getIcon())
                    .placeholder(R.drawable.head_placeholder)
                    .dontAnimate()
                    .into(cate_img);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryListActivity.show(mContext, category);
                }
            });

            // Usable width is the screen width minus a 15dp margin on each side, converted to
            // pixels.
            int width = PublicTools.getScreenWidth((Activity) mContext) - PublicTools.dip2px(mContext, 15)*2;
            // The width left after reserving 32 px per item is split into eighths; edge items get
            // one share and middle items two. Example: 1000 px usable and 5 items give (1000 -
            // 160) / 8 = 105, so the first and last items become 105 + 40 = 145 px and each middle
            // item 210 + 40 = 250 px.
            int itemWidth = (width - getItemCount()*(32))/8;
            // Only the position decides alignment, so a single-item list takes the left-aligned
            // branch.
            if (position == 0){
                lin_view.setGravity(Gravity.LEFT);
            }else if (position == getItemCount()-1){
                lin_view.setGravity(Gravity.RIGHT);
            }else {
                lin_view.setGravity(Gravity.CENTER_HORIZONTAL);
                itemWidth *= 2;
            }
            // Every item gets back the 32 px reserved per item plus 8 more, added after its share
            // has been chosen.
            itemWidth += 32;
            itemWidth += 8;

            LinearLayout.LayoutParams  itemParams= new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lin_view.setLayoutParams(itemParams);
        }
    }
}
