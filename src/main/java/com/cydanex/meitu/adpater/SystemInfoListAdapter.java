/*
 * Lists system messages in a list widget, each row showing sender, send time and note. getView
 * inflates a row only when no recycled view is offered, lets the ViewHolder find its three
 * TextViews once through initViews, and rebinds them through bindData on every call.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.SystemInfo;

import java.util.List;

public class SystemInfoListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	
	private List<SystemInfo> mListDatas;
	public SystemInfoListAdapter(Context context,
			List<SystemInfo> listDatas) {
		super();
		this.mContext = context;
		this.mInflater=LayoutInflater.from(mContext);
		this.mListDatas=listDatas;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		if(null!=mListDatas){
			return mListDatas.size();
		}else{
			return 0;
		}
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
		ViewHolder holder;
		if(null==convertView){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.message_systeminfo_list_item, null);
			// initViews must run before bindData, because bindData writes to the fields it fills.
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.bindData(mListDatas.get(position));
		
		return convertView;
	}

	private class ViewHolder{

		TextView nameTv;
		TextView descTv;
		TextView timeTv;
		
		private void initViews(View rootView){
			this.nameTv=rootView.findViewById(R.id.tv_name);
			this.descTv=rootView.findViewById(R.id.tv_desc);
			this.timeTv=rootView.findViewById(R.id.tv_time);
		}
		
		/**
		 * All three fields are set on each bind, so recycled rows never keep text from an earlier
		 * message.
		 */
		private void bindData(SystemInfo sysMsg){
			this.nameTv.setText(sysMsg.getSender());
			this.timeTv.setText(sysMsg.getSendTime());
			this.descTv.setText(sysMsg.getNote());
		}
		
	}
}
