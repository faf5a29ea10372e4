/*
 * Backs a ListView of comment messages and reuses row views through a ViewHolder stored in each
 * row's tag. Every row binds both images, the text, the time and an avatar click that opens the
 * commenter's home page. mType changes only the name line: 0 shows "我:" and hides the trailing
 * text, and 1 shows the commenter's nickname with that text visible.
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
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.Comment;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    Context mContext;
    List<Comment> mListDatas;
    LayoutInflater mInflater;
    int mType;

    public CommentListAdapter(Context mContext, List<Comment> listDatas, int type){
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListDatas = listDatas;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mListDatas !=null ? mListDatas.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row; a recycled convertView returns its holder
        // from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.message_comment_list_item,null);

            holder.headIv = convertView.findViewById(R.id.iv_head);
            holder.thumbIv = convertView.findViewById(R.id.iv_thumb);
            holder.nameTv = convertView.findViewById(R.id.tv_name);
            holder.afterNameTv = convertView.findViewById(R.id.tv_name_after);
            holder.descTv = convertView.findViewById(R.id.tv_desc);
            holder.timeTv = convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = mListDatas.get(position);
        Glide.with(mContext).load(comment.getAvatar()).placeholder(R.drawable.head_placeholder).into(holder.headIv);
        Glide.with(mContext).load(comment.getCover()).placeholder(R.drawable.photo_placeholder).into(holder.thumbIv);
        holder.thumbIv.setType(1);

        // Only types 0 and 1 change the name line; any other value leaves the name and trailing
        // text as inflated or as last bound.
        if(mType == 0){
            holder.nameTv.setText("我:");
            holder.afterNameTv.setVisibility(View.GONE);
        }else if(mType == 1){
            holder.nameTv.setText(comment.getNickname());
            holder.afterNameTv.setVisibility(View.VISIBLE);
        }
        holder.descTv.setText(comment.getContent());
        holder.timeTv.setText(comment.getAdd_time());
        // The listener is replaced on every call, so a recycled row opens the home page for the
        // uid of its current comment.
        holder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomePageActivity.show(mContext,comment.getUid());
            }
        });

        return convertView;
    }

    private class ViewHolder{
        MyCornerImageView headIv;
        MyCornerImageView thumbIv;
        TextView nameTv;
        TextView descTv;
        TextView afterNameTv;
        TextView timeTv;
    }
}
