package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;

import java.util.List;

/**
 * Comment templates offered in the comment box, one text per row. getItem returns the text.
 */
public class CommentModelAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<String> mCommentModels;

    public CommentModelAdapter(Context context, List<String> commentModels) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mCommentModels = commentModels;
    }

    @Override
    public int getCount() {
        return mCommentModels == null ? 0 : mCommentModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView modelTv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_model_lv_item, parent, false);
            modelTv = convertView.findViewById(R.id.tv_model);
            convertView.setTag(modelTv);
        } else {
            modelTv = (TextView) convertView.getTag();
        }
        modelTv.setText(mCommentModels.get(position));
        return convertView;
    }
}
