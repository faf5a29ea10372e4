package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishCopyRight;

import java.util.List;

public class PublishCopyRightAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	List<PublishCopyRight> mCopyRights;
	
	public PublishCopyRightAdapter(Context context,List<PublishCopyRight> mCopyRights){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mCopyRights = mCopyRights;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows.
		if(mCopyRights != null)
			return mCopyRights.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mCopyRights.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent; the list attaches the returned view itself.
			convertView = mInflater.inflate(R.layout.info_popwindow_choose, null);
			holder.occupationTv = convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PublishCopyRight copyRight = mCopyRights.get(position);
		// Only the title is bound; a recycled row has its text overwritten here.
		holder.occupationTv.setText(copyRight.getTitle());
		return convertView;
	}
	
	private class ViewHolder{
		 TextView occupationTv;
	}
	
}
