package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

/**
 * Users who liked a work: avatar, nickname and an occupation / location line, in the same row
 * layout as the @-friend list.
 */
public class ZanUserAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<User> mUsers;

    public ZanUserAdapter(Context context, List<User> users) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mUsers = users;
    }

    @Override
    public int getCount() {
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.at_people_lv_item, parent, false);
            holder.headImg = convertView.findViewById(R.id.iv_head);
            holder.nameTv = convertView.findViewById(R.id.tv_name);
            holder.descTv = convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = mUsers.get(position);
        Glide.with(mContext).load(user.getAvatar()).placeholder(R.drawable.head_placeholder).into(holder.headImg);
        holder.nameTv.setText(user.getNickname());
        holder.descTv.setText(user.getOccupation_name() + " / " + user.getLocation_address());
        return convertView;
    }

    private static class ViewHolder {
        MyCornerImageView headImg;
        TextView nameTv;
        TextView descTv;
    }
}
