/*
 * Builds the publish grid: a cover slot at position 0, one photo tile per PublishProduct, and a
 * trailing "insert photo" tile while fewer than 15 photos exist. getItemViewType decides per
 * position whether a slot is an insert tile (type 0) or a photo tile (type 1), onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder maps adapter positions back to data, shifting
 * by one for the cover slot. Taps are forwarded to the OnItemClickListener set through
 * setOnItemClickListener. Both tile kinds share one size computed from the screen width in the
 * constructor.
 */
package com.cydanex.meitu.adpater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishProduct;
import com.cydanex.meitu.util.PublicTools;

import java.util.List;

public class PublishRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	public interface OnItemClickListener{
		void insertPhoto();
		void delPhoto(int position);
		void insertCover();
	}
	
	Context mContext;
	LayoutInflater mInflater;
	private List<PublishProduct> mDatas;
	private String mThumbUrl;
	private OnItemClickListener mClickListener;
	private RelativeLayout.LayoutParams photoItemParams;	
	private FrameLayout.LayoutParams insertItemParams;
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mClickListener = listener;
	}
	
	public PublishRvAdapter(Context context,String thumbUrl, List<PublishProduct> mDatas) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mThumbUrl = thumbUrl;
		this.mDatas = mDatas;
		// Two tiles per row: each is half of the screen width less 5 dp, and its height is that
		// width plus 9 dp. For a 1080 px screen where 5 dp is 15 px and 9 dp is 27 px: width (1080
		// - 15) / 2 = 532, height 559. The cast needs the context to be an Activity.
		int width = (PublicTools.getScreenWidth((Activity) mContext) - PublicTools.dip2px(mContext, 5))/2;
		int height = width + PublicTools.dip2px(mContext, 9);
		// One params object per tile kind is created here and shared by every holder of that kind.
		insertItemParams = new FrameLayout.LayoutParams(width, height);
		photoItemParams = new RelativeLayout.LayoutParams(width, height);
	}
	
	@Override
	public int getItemViewType(int position) {
		//第一个位置且没有封面时为插入封面，最后一个位置且不足15张时为插入图片
		if((position == 0 && TextUtils.isEmpty(mThumbUrl)) || position == getItemCount() - 1 && mDatas == null || position == getItemCount() - 1 && mDatas.size() < 15){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == 0){
			return new InsertViewHolder(mInflater.inflate(R.layout.rv_publish_insert_item, null));
		}else if(viewType == 1){
			return new PhotoViewHolder(mInflater.inflate(R.layout.new_publish_photo_rv_item, null));
		}
		// getItemViewType only ever returns 0 or 1.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int itemViewType = getItemViewType(position);
		if(itemViewType == 0){
			// A type-0 tile at position 0 is the empty cover slot; any other type-0 tile is the
			// trailing insert tile.
			if(position == 0){
				((InsertViewHolder)holder).bindData("插入封面");
				if(mClickListener != null){
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mClickListener.insertCover();
						}
					});
				}
			}else{
				((InsertViewHolder)holder).bindData("插入图片");
				if(mClickListener != null){
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mClickListener.insertPhoto();
						}
					});
				}
			}
		}else if(itemViewType == 1){
			// A photo tile at position 0 means a thumbnail URL is set; later positions are offset
			// by one because position 0 holds the cover.
			if(position == 0){
				((PhotoViewHolder)holder).bindData(mThumbUrl);
			}else{
				((PhotoViewHolder)holder).bindData(mDatas.get(position - 1));
			}
			if(mClickListener != null){
				((PhotoViewHolder)holder).delIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the adapter position, which counts the cover slot, so a photo's
						// index in mDatas is position - 1 and position 0 refers to the cover.
						mClickListener.delPhoto(position);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		if(mDatas != null){
			// Exactly 15 photos adds only the cover slot, leaving out the insert tile.
			if(mDatas.size() == 15){
				// list+1 插入封面  -1 最后一个插入图片item
				return mDatas.size() + 1;
			} else {
				// Adds the cover slot and the trailing insert tile; null data still yields those
				// two slots.
				return mDatas.size() + 2;
			}
		}
		return 2;
	}

	private class InsertViewHolder extends RecyclerView.ViewHolder{
		
		TextView titleTv;
		
		private InsertViewHolder(View itemView) {
			super(itemView);
			titleTv = itemView.findViewById(R.id.tv_title);
			itemView.setLayoutParams(insertItemParams);
		}
		
		public void bindData(String title){
			titleTv.setText(title);
		}
	}
	
	private class PhotoViewHolder  extends RecyclerView.ViewHolder {

		ImageView photoIv;
		ImageView delIv;
	
		private PhotoViewHolder(View itemView) {
			super(itemView);
			photoIv = itemView.findViewById(R.id.iv);
			delIv = itemView.findViewById(R.id.iv_del);
			itemView.setLayoutParams(photoItemParams);
		}
		
		public void bindData(PublishProduct item){
			// Loads from getImgeFile() with a photo placeholder while the image arrives.
			Glide.with(mContext).load(item.getImgeFile()).placeholder(R.drawable.photo_placeholder)
					.into(photoIv);
		}
		
		public void bindData(String thumbUrl){
			// The cover is loaded by URL with no placeholder.
			Glide.with(mContext).load(thumbUrl).into(photoIv);
		}
	}
	
	
}
