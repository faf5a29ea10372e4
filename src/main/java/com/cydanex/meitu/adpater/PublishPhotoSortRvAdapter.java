/*
 * Shows the photos being published as a RecyclerView list, each item a single image that Glide
 * loads from the item's local file path. The holder is a non-static inner class so bindData can
 * reach the adapter's mContext, and onBindViewHolder just hands it the item at the position.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishProduct;

import java.io.File;
import java.util.List;

public class PublishPhotoSortRvAdapter extends RecyclerView.Adapter<PublishPhotoSortRvAdapter.ViewHolder>{

	Context mContext;
	LayoutInflater mInflater;
	List<PublishProduct> mDatas;
	
	public PublishPhotoSortRvAdapter(Context context,List<PublishProduct> mDatas){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// No parent is passed to inflate, so RecyclerView attaches the item view itself.
		return new ViewHolder(mInflater.inflate(R.layout.publish_photo_rv_item, null));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.bindData(mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list means zero items.
		if(mDatas != null)
			return mDatas.size();
		return 0;
	}

	public  class ViewHolder  extends RecyclerView.ViewHolder {

		ImageView photoIv;
	
		public ViewHolder(View itemView) {
			super(itemView);
			// The image view is looked up once per holder; each bind only reloads the image.
			photoIv = itemView.findViewById(R.id.iv);
		}
		
		public void bindData(PublishProduct item){
			Glide.with(mContext).load(new File(item.getFilePath())).into(photoIv);
		}
	}
	
}
