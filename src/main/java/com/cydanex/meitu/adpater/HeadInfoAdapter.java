/*
 * Lists strings in single-text rows for a ListView-style widget, using the info_popwindow_choose
 * layout. getCount is 0 for a null list, getItem returns the string, and getItemId is just the
 * position. getView reuses recycled rows: a new row gets a ViewHolder kept in its tag, and a
 * recycled row gets its holder back from the tag so findViewById runs only once per row.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;

import java.util.List;

public class HeadInfoAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<String> mTypes;

    public long getItemId(int i) {
        return (long) i;
    }

    public HeadInfoAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mTypes = list;
    }

    public int getCount() {
        List<String> list = this.mTypes;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        return this.mTypes.get(i);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so only a new row needs a holder; recycled rows already
            // carry one in their tag.
            view = this.mInflater.inflate(R.layout.info_popwindow_choose, (ViewGroup) null);
            viewHolder.typeTv = view.findViewById(R.id.tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.typeTv.setText(this.mTypes.get(i));
        return view;
    }

    private class ViewHolder {
        TextView typeTv;

        private ViewHolder() {
        }
    }
}
