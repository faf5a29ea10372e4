/*
 * Feeds a ListView with one row per user, showing avatar, nickname, work count and fan count.
 * getView follows the holder pattern: a new row is inflated and its child views are cached in the
 * view tag, and a recycled row reads that tag back. Every call rebinds all four views from the
 * user at that position.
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

public class AtFriendOrgAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<User> mUsers;

    public AtFriendOrgAdapter(Context context,List<User> users){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mUsers = users;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows. getItem does no such check, so it is only valid for
        // positions below getCount.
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
        // The tag set in this branch is what the else branch reads back, so the inflate and setTag
        // steps must stay together.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.at_org_lv_item,null);
            holder.thumbImg =  convertView.findViewById(R.id.iv_thumb);
            holder.nameTv =  convertView.findViewById(R.id.tv_name);
            holder.zuopinTv =  convertView.findViewById(R.id.tv_zuopin);
            holder.fansNumTv = convertView.findViewById(R.id.tv_fansNum);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        User user = mUsers.get(position);
        // This is set on every bind because the image view may come from a recycled row.
        holder.thumbImg.setType(1);
        Glide.with(mContext)
                .load(user.getAvatar())
                .placeholder(R.drawable.head_placeholder)
                .into(holder.thumbImg);
        holder.nameTv.setText(user.getNickname());
        holder.zuopinTv.setText(user.getWorksNums());
        holder.fansNumTv.setText(user.getFanNums());
        return convertView;
    }

    private class ViewHolder{
        MyCornerImageView thumbImg;
        TextView nameTv;
        TextView zuopinTv;
        TextView fansNumTv;
    }
}
