/*
 * Adapts a list of Occupation items for a ListView-style widget, with one text row per item
 * showing the occupation name. getView inflates a row only when no recycled view is given and
 * stores a small holder in the view's tag. Recycled rows reuse that holder so the text view is not
 * looked up again.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.Occupation;

import java.util.List;

public class OccupationInfoAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The caller's list is used as given, and a null list yields zero rows from getCount.
     */
    List<Occupation> mOclsit;
    public OccupationInfoAdapter(Context context, List<Occupation> oclist) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mOclsit = oclist;
    }
    @Override
    public int getCount() {
        if (mOclsit != null)
            return mOclsit.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return mOclsit.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first call for a row inflates the layout and keeps the found TextView in a tag
        // holder. Later calls with convertView read the holder back from the tag, so every view
        // passed in must have come from this method.
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.info_popwindow_choose, null);
            holder.occupationTv=view.findViewById(R.id.tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Only the name is shown. getItem returns the same Occupation for the position.
        Occupation oc = mOclsit.get(position);
        holder.occupationTv.setText(oc.getName());


        return view;
    }
    private class ViewHolder {
        TextView occupationTv;

    }
}
