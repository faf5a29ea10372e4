/*
 * Provides a BaseAdapter of Active entries, each row showing a banner image, the title and the
 * text from getStopName(). Banner height is computed once in the constructor from the screen
 * width. getView applies it to every row, so all banners share a 750:352 shape whatever the size
 * of the source image.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.Active;
import com.cydanex.meitu.util.PublicTools;

import java.util.List;

public class ActiveListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<Active> mDataList;
    /**
     * Banner height in pixels, equal to screen width * 352 / 750 with integer truncation. A
     * 1080px-wide screen gives 380160 / 750 = 506.
     */
    int mHeight;

    public ActiveListAdapter(Context context,List<Active> list){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDataList = list;
        // The context must be an Activity, because it is cast to read the screen width.
        mHeight = PublicTools.getScreenWidth((Activity) mContext)*352/750;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still need it to be non-null.
        return mDataList!=null ? mDataList.size() : 0;
    }

    @Override
    public Active getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_active_item,null);
            holder.thumbIv = convertView.findViewById(R.id.iv_active);
            holder.titleTv = convertView.findViewById(R.id.tv_name);
            holder.remainTimeTv = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The height is applied again on every call, not only when the row is inflated. The cast
        // requires the image's parent in lv_active_item to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.thumbIv.getLayoutParams();
        lp.height = mHeight;
        holder.thumbIv.setLayoutParams(lp);

        Active active = mDataList.get(position);
        Glide.with(mContext).load(active.getAppCover())
                .placeholder(R.drawable.slider_placeholder)
                .into(holder.thumbIv);
        holder.titleTv.setText(active.getTitle());
        holder.remainTimeTv.setText(active.getStopName());

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbIv;
        TextView titleTv;
        TextView remainTimeTv;
    }
}
