/*
 * Shows the search history strings in a ListView, one text row per entry, recycling rows through a
 * holder kept in the view tag.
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

public class SearchHistoryAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<String> mHistory;

	public SearchHistoryAdapter(Context context, List<String> hisList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		mHistory = hisList;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return mHistory.size();
	}

	@Override
	public Object getItem(int i) {
		return mHistory.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_lv_item, null);
			holder.nameTv = convertView.findViewById(R.id.tv_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The text is set on every call, so a recycled row shows the current entry rather than the
		// one it last held.
		holder.nameTv.setText(mHistory.get(position));

		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
	}
}
