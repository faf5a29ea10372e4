/*
 * Feeds a ListView with one row per Report, showing its name and a node image whose selected state
 * follows the report's isSelected flag. Rows are recycled through a holder kept in the view tag.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.Report;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {
	Context mContex;
	LayoutInflater mInflater;

	List<Report> mDataList;
	
	public ReportListAdapter(Context context, List<Report> list) {
		this.mContex = context;
		mInflater = LayoutInflater.from(this.mContex);
		this.mDataList = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not asked for any.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.report_list_item, null);
			holder.nodeIv = convertView.findViewById(R.id.iv_node);
			holder.titleTv = convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		Report report = mDataList.get(position);

		holder.titleTv.setText(report.getName());
		// Both branches set the state, so a recycled row never keeps the previous report's
		// selection.
		if (report.isSelected()) {
			holder.nodeIv.setSelected(true);
		} else {
			holder.nodeIv.setSelected(false);
		}

		return convertView;
	}
	
	private class ViewHolder {
		TextView titleTv;
		ImageView nodeIv;
	}
}
