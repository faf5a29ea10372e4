/*
 * Feeds a list of DayStarDataModel entries to an adapter view, one row per entry. getView reuses a
 * row's ViewHolder kept in the view tag, loads avatar and cover images with Glide, fills title,
 * nickname and view count, and makes a tap open ContentActivity with the entry's id. refreshData
 * swaps in a new list and asks the view to redraw, while getLists hands back the same list object.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.model.DayStarModel;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：每日一颜 适配器
 */
public class DayStarGvAdapter extends BaseAdapter {


    private Context context;
    /**
     * The constructor overwrites this initializer, so passing null leaves lists null.
     */
    private List<DayStarModel.DayStarDataModel> lists = new ArrayList<>();
    private ClickListener clickListener;

    public DayStarGvAdapter(Context context, List<DayStarModel.DayStarDataModel> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view requests no rows.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists == null ? 0 : lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever refreshData reorders the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated and bound only when no recycled view is offered; otherwise the holder
        // saved in its tag skips the id lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.day_star_rv_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click handler below can capture this row's entry.
        final DayStarModel.DayStarDataModel model = lists.get(i);
        holder.userImg.setType(0);
        // Glide shows the placeholder until the image arrives, and loading into a recycled view
        // replaces its earlier request.
        Glide.with(context).load(model.getAvatar()).
                placeholder(R.drawable.head_placeholder).into(holder.userImg);
        holder.iv.setType(1);
        Glide.with(context).load(model.getCover()).
                placeholder(R.drawable.photo_placeholder).into(holder.iv);
        holder.tvName.setText(model.getTitle());
        holder.tvAuthorName.setText(model.getNickname());
        holder.tvNum.setText(model.getView_num());
        // A new handler is set on every bind, so a recycled row opens its current entry, not the
        // one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentActivity.show(context, model.getId(), 1);
            }
        });
        return view;
    }

    public void refreshData(List<DayStarModel.DayStarDataModel> lists) {
        // The caller's list is kept by reference, and notifyDataSetChanged makes the view call
        // getCount and getView again.
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<DayStarModel.DayStarDataModel> getLists() {
        return lists;
    }

    public interface ClickListener {
        void onClick(List<DayStarModel.DayStarDataModel> list, int position);
    }

    /**
     * Holds one row's views; ButterKnife fills the annotated fields by id, so they must stay
     * non-private.
     */
    static class ViewHolder {
        @BindView(R.id.iv)
        MyCornerImageView iv;
        @BindView(R.id.iv_active_logo)
        ImageView ivActiveLogo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_authorName)
        TextView tvAuthorName;
        @BindView(R.id.iv_collection)
        ImageView ivCollection;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.user_img)
        MyCornerImageView userImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
