/*
 * Supplies a ListView-style BaseAdapter of IdNameModel items that shows each item's name in a
 * single TextView from the info_popwindow_choose layout. getView inflates a row only when no
 * recycled view is offered. It stores a ViewHolder in the view's tag and reuses it later, so
 * findViewById runs once per row view.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.IdNameModel;

import java.util.List;

public class ActiveGroupAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<IdNameModel> mDatas;

    public ActiveGroupAdapter(Context context,List<IdNameModel> list){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives. getItem
        // and getView still assume the list is non-null.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.info_popwindow_choose,null);
            holder.initViews(convertView);
            // Storing the holder in the tag is how the else branch gets it back when a view is
            // reused.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.bindData(mDatas.get(position));

        return convertView;
    }

    private class ViewHolder {

        TextView nameTv;

        private void initViews(View v){
            nameTv = v.findViewById(R.id.tv);
        }

        private void bindData(IdNameModel model){
            nameTv.setText(model.getName());
        }
    }
}
