/*
 * Lists private-letter messages in a ListView with two row layouts: type 1 for letters whose
 * author uid matches the session uid, type 0 for everyone else. getView inflates by type only when
 * no recycled view is given, and the ViewHolder stored as the view's tag carries the looked-up
 * views across reuse. A time label is shown on the first row and wherever a letter's update time
 * string differs from the row above.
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
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.model.PrivateLetter;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class PrivateLetterAdapter extends BaseAdapter {

    List<PrivateLetter> mLetters;
    LayoutInflater mInflater;
    Context mContext;

    public PrivateLetterAdapter(Context context, List<PrivateLetter> mLetters) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mLetters = mLetters;
    }

    @Override
    public int getCount() {
        if (mLetters != null) {
            return mLetters.size();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView hand getView only recycled views of the same type, so a reused
        // row already has the right layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PrivateLetter pl = mLetters.get(position);
        // Needs ApplicationConst.session to be set and a non-null author uid; equals compares the
        // uid strings exactly.
        if(pl.getAuthorUid().equals(ApplicationConst.session.getUid())){
            return 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mLetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 0://-> 他的头像 ，他的消息
                    convertView = mInflater.inflate(R.layout.letter_other_lv_item,null);
                    break;
                case 1://-> 我的消息，我的头像
                    convertView = mInflater.inflate(R.layout.letter_mine_lv_item,null);
                    break;
                default:
                    break;
            }
            // Both layouts must contain iv_head, tv_time and tv_content, since these lookups do
            // not depend on the type.
            holder.headIv = convertView.findViewById(R.id.iv_head);
            holder.timeTv = convertView.findViewById(R.id.tv_time);
            holder.contentTv = convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PrivateLetter letter = mLetters.get(position);
        // Example: update times A, A, B show the label on rows 0 and 2 and hide it on row 1; the
        // check is exact string equality with the previous letter.
        if(position==0){
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.timeTv.setText(letter.getUpdateTime());
        }else{
            PrivateLetter beforeLetter = mLetters.get(position-1);
            if(beforeLetter.getUpdateTime().equals(letter.getUpdateTime())){
                // Both branches set visibility explicitly because a recycled row keeps whatever
                // the previous letter left.
                holder.timeTv.setVisibility(View.GONE);
            }else{
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.timeTv.setText(letter.getUpdateTime());
            }
        }
        Glide.with(mContext).load(letter.getAvatar())
                .placeholder(R.drawable.head_placeholder).into(holder.headIv);
        holder.contentTv.setText(letter.getMessage());
        return convertView;
    }

    private class ViewHolder {
        MyCornerImageView headIv;
        TextView timeTv;
        TextView contentTv;
    }
}
