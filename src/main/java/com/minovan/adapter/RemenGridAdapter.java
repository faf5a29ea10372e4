/*
 * Binds a grid of titled photo cells for MainActivity's remenGrid, loading each image
 * asynchronously through BaseActivity.imageLoader. Each image view is tagged with its image
 * address so the load callback can find the view in remenGrid again. The context must be an
 * Activity for the size calculation, and callbacks cast it to MainActivity.
 */
package com.minovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.minovan.activity.BaseActivity;
import com.minovan.activity.MainActivity;
import com.minovan.base.bo.PhotoItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;

import java.util.List;

public class RemenGridAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<PhotoItem> datas;
	int imageHeight;
	
	public RemenGridAdapter(Context c,List<PhotoItem> d) {
		context = c;
		datas = d;
		inflater = LayoutInflater.from(context);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		// Each cell image is half the width left after a 27dp margin, scaled by 250/234 with
		// integer division. Example: width 720 with dip2px returning 54 gives 666/2=333, then
		// 333*250=83250, then 83250/234=355.
		imageHeight = (screenWidth-PublicTools.dip2px(context, 27))/2*250/234;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.remengriditem, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.remenImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.remenTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final PhotoItem item = datas.get(position);
		viewHolder.title.setText(item.getTitle());
		// Tagged before the load starts so the callback's lookup can match this cell.
		viewHolder.imageView.setTag(item.getImage());
		// The current Wi-Fi state is read on every bind and handed to the loader with the address.
		boolean wifiAvilable = PublicTools.isWifiConnected(context);
		viewHolder.imageView.getLayoutParams().height = imageHeight;
		BaseActivity.imageLoader.loadImage(item.getImage(), wifiAvilable, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				ImageView imageView = (ImageView) ((MainActivity)context).remenGrid.findViewWithTag(item.getImage());
				// the cell may have been recycled for another image meanwhile
				if(imageView!=null) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		},false);
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
	}
	
}
