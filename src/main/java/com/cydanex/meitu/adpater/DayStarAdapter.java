/*
 * Lists day groups: each row shows a month string, a day string and a grid of that day's entries
 * through a DayStarGvAdapter built from the row's model.
 */
package com.cydanex.meitu.adpater;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.DayStarModel;
import com.cydanex.meitu.view.MyGridView;

import java.util.List;

public class DayStarAdapter extends BaseAdapter {
    /**
     * Child views kept in the row's tag so recycled rows skip lookups.
     */
    private class ViewHolder {
        MyGridView gv;
        TextView monthTv;
        TextView dayTv;
    }

    Context mContext;
    LayoutInflater mInflater;
    List<DayStarModel> mListDatas;

    public DayStarAdapter(Context context, List<DayStarModel> listDatas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListDatas = listDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (mListDatas != null) {
            return mListDatas.size();
        } else {
            return 0;
        }
    }

    boolean mShowFType=true;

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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.day_star_lv_item, null);
            holder.gv = convertView.findViewById(R.id.my_gv);
            holder.monthTv = convertView.findViewById(R.id.month_tv);
            holder.dayTv = convertView.findViewById(R.id.day_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DayStarModel model = mListDatas.get(position);
        holder.monthTv.setText(model.getAdd_time_m());
        holder.dayTv.setText(model.getAdd_time_d());
        // A fresh grid adapter is made on every bind, so a recycled row's grid shows only this
        // position's entries.
        final DayStarGvAdapter adapter = new DayStarGvAdapter(mContext, model.getLists());
        holder.gv.setAdapter(adapter);
        return convertView;
    }

    private Dialog followFillInfoDialog;

}
