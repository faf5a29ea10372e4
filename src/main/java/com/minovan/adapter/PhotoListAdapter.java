/*
 * Binds rows of two photos each (a PhotoListItem's left and right) for either PhotoListActivity or
 * SearchActivity, borrowing Gson and the flat id list from whichever one is the context. Row p
 * covers indices 2p and 2p+1 of that list, and neighbour ids are found from those indices. Images
 * load asynchronously through BaseActivity.imageLoader. Each ImageView is tagged with its image
 * address, and the callback looks the view up by that tag in the host's list view, so a reply
 * lands only on a view still showing that photo. Tapping a photo requests "get_pic_item" with
 * previous, current and next ids, then opens ContentActivity.
 */
package com.minovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cydanex.meitu.R;
import com.minovan.activity.BaseActivity;
import com.minovan.activity.ContentActivity;
import com.minovan.activity.PhotoListActivity;
import com.minovan.activity.SearchActivity;
import com.minovan.base.bo.PhotoItem;
import com.minovan.base.bo.PhotoListItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoListAdapter extends BaseAdapter {

	Context context;
	Gson gson;
	LayoutInflater inflater;
	List<PhotoListItem> data;
	/**
	 * Holds the same list object as the host activity, not a copy. If the context is neither host
	 * type, this and gson stay null.
	 */
	List<Integer> idsList;
	int imageHeight;
	
	public PhotoListAdapter(Context c,List<PhotoListItem> d) {
		context = c;
		data = d;
		inflater = LayoutInflater.from(context);
		if(context instanceof PhotoListActivity) {
			gson = ((PhotoListActivity)context).gson;
			idsList = ((PhotoListActivity)context).idsList;
		} else if(context instanceof SearchActivity) {
			gson = ((SearchActivity)context).gson;
			idsList = ((SearchActivity)context).idsList;
		}
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		// Each photo is half the width left after a 12dp margin, scaled by 250/234, using integer
		// division from left to right. Example: width 720 with dip2px returning 24 gives
		// 696/2=348, then 348*250=87000, then 87000/234=371.
		imageHeight = (screenWidth-PublicTools.dip2px(context, 12))/2*250/234;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photolistitem, null);
			viewHolder = new ViewHolder();
			viewHolder.photoLeftImage = (ImageView) convertView.findViewById(R.id.listItemLeft);
			viewHolder.photoRightImage = (ImageView) convertView.findViewById(R.id.listItemRight);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PhotoListItem item = data.get(position);
		final PhotoItem leftItem = item.getLeft();
		final PhotoItem rightItem = item.getRight();
		
		// Set on every bind, so recycled rows always get the computed height.
		viewHolder.photoLeftImage.getLayoutParams().height = imageHeight;
		viewHolder.photoRightImage.getLayoutParams().height = imageHeight;
		
		if(leftItem!=null) {
			// The tag is the lookup key the image callback uses. If the view has since been
			// re-tagged for another photo, findViewWithTag returns null and the bitmap is dropped.
			viewHolder.photoLeftImage.setTag(leftItem.getImage());
			boolean wifiAvilable = PublicTools.isWifiConnected(context);
			BaseActivity.imageLoader.loadImage(leftItem.getImage(), wifiAvilable, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(context instanceof PhotoListActivity) {
						PhotoListActivity activity = (PhotoListActivity) context;
						ImageView imageView = (ImageView) activity.photoListView.findViewWithTag(leftItem.getImage());
						if(imageView!=null) {
							imageView.setImageBitmap(imageDrawable);
						}
					} else if(context instanceof SearchActivity) {
						SearchActivity activity = (SearchActivity) context;
						ImageView imageView = (ImageView) activity.searchListView.findViewWithTag(leftItem.getImage());
						if(imageView!=null) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				}
			},true);
			
			viewHolder.photoLeftImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Left photo sits at flat index 2p. Example, p=1: index 2 sends preid ids[1]
					// and nextid ids[3], or an empty nextid if the list has only 3 ids. At p=0
					// preid is empty.
					if(position*2!=0){
						params.add(new BasicNameValuePair("preid",""+String.valueOf(idsList.get(position*2-1))));
					} else {
						params.add(new BasicNameValuePair("preid",""));
					}
					params.add(new BasicNameValuePair("id",""+leftItem.getId()));
					if(position*2!=idsList.size()-1){
						params.add(new BasicNameValuePair("nextid",""+String.valueOf(idsList.get(position*2+1))));
					} else {
						params.add(new BasicNameValuePair("nextid",""));
					}
					
					WebTask task = new WebTask(context, "get_pic_item", new OnReturnListener() {
						
						@Override
						public void onSuccess(Object results) {
							String res = (String) results;
							Intent intent = new Intent(context,ContentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("content", res);
							// Flat index of the tapped photo under the "positon" key, sent with
							// the JSON id list so ContentActivity can step through neighbours.
							bundle.putInt("positon", position*2);
							bundle.putString("ids", gson.toJson(idsList));
							if(context instanceof PhotoListActivity) {
								// menuAble is true when opened from the photo list and false when
								// opened from search.
								bundle.putBoolean("menuAble", true);
							} else if(context instanceof SearchActivity) {
								bundle.putBoolean("menuAble", false);
							}
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						
						@Override
						public void onNetworkFail(Throwable error, String content) {
							Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
						}
					});
					task.execute(params);
				}
			});
		}
		if(rightItem!=null) {
			viewHolder.photoRightImage.setTag(rightItem.getImage());
			boolean wifiAvilable = PublicTools.isWifiConnected(context);
			BaseActivity.imageLoader.loadImage(rightItem.getImage(), wifiAvilable, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(context instanceof PhotoListActivity) {
						PhotoListActivity activity = (PhotoListActivity) context;
						ImageView imageView = (ImageView) activity.photoListView.findViewWithTag(rightItem.getImage());
						if(imageView!=null) {
							imageView.setImageBitmap(imageDrawable);
						}
					} else if(context instanceof SearchActivity) {
						SearchActivity activity = (SearchActivity) context;
						ImageView imageView = (ImageView) activity.searchListView.findViewWithTag(rightItem.getImage());
						if(imageView!=null) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				}
			},true);
			
			viewHolder.photoRightImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The right photo always has a left neighbour, so preid is always ids[2p].
					// Example, p=2: index 5 gets preid ids[4], and nextid ids[6] unless the list
					// has exactly 6 ids.
					params.add(new BasicNameValuePair("preid",""+String.valueOf(idsList.get(position*2))));
					params.add(new BasicNameValuePair("id",""+rightItem.getId()));
					if(position*2+1!=idsList.size()-1){
						params.add(new BasicNameValuePair("nextid",""+String.valueOf(idsList.get(position*2+2))));
					} else {
						params.add(new BasicNameValuePair("nextid",""));
					}
					WebTask task = new WebTask(context, "get_pic_item", new OnReturnListener() {
						
						@Override
						public void onSuccess(Object results) {
							String res = (String) results;
							Intent intent = new Intent(context,ContentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("content", res);
							bundle.putInt("positon", position*2+1);
							bundle.putString("ids", gson.toJson(idsList));
							if(context instanceof PhotoListActivity) {
								bundle.putBoolean("menuAble", true);
							} else if(context instanceof SearchActivity) {
								bundle.putBoolean("menuAble", false);
							}
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						
						@Override
						public void onNetworkFail(Throwable error, String content) {
							Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
						}
					});
					task.execute(params);
				}
			});
		}else {
			// For a row with no right photo, a recycled view is cleared. Any pending callback then
			// finds no view with the old tag, and the empty slot neither shows nor opens the
			// previous photo.
			viewHolder.photoRightImage.setTag(null);
			viewHolder.photoRightImage.setOnClickListener(null);
			viewHolder.photoRightImage.setImageBitmap(null);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView photoLeftImage;
		ImageView photoRightImage;
	}
	
}
