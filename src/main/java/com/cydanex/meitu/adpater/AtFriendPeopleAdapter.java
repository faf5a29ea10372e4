/*
 * Feeds a ListView with one row per user, showing avatar, nickname and a one-line description.
 * Rows are inflated once and their child views are cached in the view tag. Recycled rows read the
 * tag back, and every call rebinds all three views from the user at the given position.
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
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class AtFriendPeopleAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<User> mUsers;

    public AtFriendPeopleAdapter(Context context,List<User> users){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mUsers = users;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows nothing and never calls getView.
        if (mUsers != null){
            return mUsers.size();
        }
        return 0;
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
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.at_people_lv_item,null);
            holder.headImg =  convertView.findViewById(R.id.iv_head);
            holder.nameTv =  convertView.findViewById(R.id.tv_name);
            holder.descTv =  convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        User user = mUsers.get(position);
        Glide.with(mContext)
                .load(user.getAvatar())
                .placeholder(R.drawable.head_placeholder)
                .into(holder.headImg);
        holder.nameTv.setText(user.getNickname());
        // The description joins occupation and address with a slash, so "Designer" and "Beijing"
        // give "Designer / Beijing".
        holder.descTv.setText(user.getOccupation_name() +" / "+ user.getLocation_address());
        return convertView;
    }

    private class ViewHolder{
        MyCornerImageView headImg;
        TextView nameTv;
        TextView descTv;
    }
}
