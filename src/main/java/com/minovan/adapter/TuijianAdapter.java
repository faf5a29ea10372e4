/*
 * Binds a list of AuthorItem objects to grid cells that show an image, a name and a position text.
 * getView reuses recycled cells through a ViewHolder kept in the view's tag, then fills in the
 * texts. It then asks the shared BaseActivity.imageLoader for the image, passing whether Wi-Fi is
 * connected. The load callback finds its target ImageView inside MainActivity's tuijianGrid by
 * matching the image string set as that view's tag.
 */
package com.minovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.meitu.R;
import com.minovan.activity.BaseActivity;
import com.minovan.activity.MainActivity;
import com.minovan.base.bo.AuthorItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;

import java.util.List;

public class TuijianAdapter extends BaseAdapter {

	Context context;
	/**
	 * The caller's list is stored by reference, so later changes to it show up in getCount and
	 * getView.
	 */
	List<AuthorItem> datas;
	LayoutInflater inflater;

	public TuijianAdapter(Context ctx, List<AuthorItem> items) {
		context = ctx;
		datas = items;
		inflater = LayoutInflater.from(ctx);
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
		// The id is just the position, so it changes whenever items are inserted or removed.
		return position;
	}

	/**
	 * Caches the three child views so findViewById runs once per inflated cell rather than on
	 * every bind.
	 */
	class ViewHolder {
		ImageView authorView;
		TextView authorName;
		TextView position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tuijiangriditem, null);
			holder = new ViewHolder();
			holder.authorView = (ImageView) convertView.findViewById(R.id.tuijianImage);
			holder.authorName = (TextView) convertView.findViewById(R.id.tuijianAuthor);
			holder.position = (TextView) convertView.findViewById(R.id.tuijianAtuhorPositon);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries the holder attached by setTag when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		final AuthorItem item = datas.get(position);
		holder.authorName.setText(item.getAuthorname());
		holder.position.setText(item.getPosition());
		// This must be set before loadImage starts, because the callback locates the view by this
		// tag.
		holder.authorView.setTag(item.getImage());
		boolean isWifi = PublicTools.isWifiConnected(context);
		BaseActivity.imageLoader.loadImage(item.getImage(), isWifi, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// This cast requires the adapter's context to be a MainActivity; any other context
				// throws ClassCastException here.
				ImageView imageViewByTag = (ImageView) ((MainActivity) context).tuijianGrid.findViewWithTag(item.getImage());
				// the view may have been recycled for another item meanwhile
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}

			}
		}, false);

		return convertView;
	}
}
