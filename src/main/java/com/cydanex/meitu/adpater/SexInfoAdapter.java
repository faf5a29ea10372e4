/*
 * Adapts a list of Sex options to a list widget, one TextView row per option showing its name,
 * with rows recycled through a ViewHolder kept in each view's tag.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.Sex;

import java.util.List;

public class SexInfoAdapter extends BaseAdapter {

    Context mContext;
    List<Sex> mSexList;
    LayoutInflater mInflater;

    public SexInfoAdapter(Context context, List<Sex> sexList) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mSexList = sexList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        if (null != mSexList)
            return mSexList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return mSexList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; otherwise the cached holder is
        // reused and only the text is rebound, so each call costs one lookup at most.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.info_popwindow_choose, null);
            holder.sexTv = convertView.findViewById(R.id.tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Sex model = mSexList.get(position);
        holder.sexTv.setText(model.getName());

        return convertView;
    }

    private class ViewHolder {
        TextView sexTv;
    }
}
