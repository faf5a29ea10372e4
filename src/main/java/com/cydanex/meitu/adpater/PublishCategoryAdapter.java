/*
 * Adapts a list of publish categories into single-line rows showing each category's name. Rows are
 * inflated from info_popwindow_choose only when no recycled view is offered, and reused through a
 * ViewHolder stored in the view's tag.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishCategory;

import java.util.List;

public class PublishCategoryAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	List<PublishCategory> mCategorys;
	
	public PublishCategoryAdapter(Context context,List<PublishCategory> mCategorys){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mCategorys = mCategorys;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows.
		if(mCategorys != null)
			return mCategorys.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mCategorys.get(position);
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
		PublishCategory category = mCategorys.get(position);
		// Only the name is bound; every other part of the row comes from the layout as inflated.
		holder.occupationTv.setText(category.getName());
		return convertView;
	}
	
	private class ViewHolder{
		 TextView occupationTv;
	}
	
}
