/*
 * Drives the RecyclerView grid on the publish screen. Slot 0 holds the cover, or an insert-cover
 * tile when the thumb URL is empty. The next slots show the products' images. A trailing
 * insert-photo tile appears while fewer than 15 products are present. Both tile kinds share one
 * fixed size, computed once so that four fit across the screen. Taps go to the
 * OnItemClickListener, which must be set before a row is bound for that row to get handlers.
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

//旧方案
public class PublishRvOldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context mContext;
	LayoutInflater mInflater;

	private final List<PublishProduct> mDatas;
	private OnItemClickListener mClickListener;
	private final String mThumbUrl;

	/**
	 * Each is one instance shared by every holder of its kind, so all tiles get the same size.
	 */
	private final RelativeLayout.LayoutParams photoItemParams;
	private final FrameLayout.LayoutParams insertItemParams;

	public PublishRvOldAdapter(Context context, String thumbUrl, List<PublishProduct> datas) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);

		this.mThumbUrl = thumbUrl;
		this.mDatas = datas;

		// The context must be an Activity or the cast throws. Three 2dp gaps are subtracted
		// between four tiles, plus one at each edge. For example, if 2dp converts to 6px on a
		// 1080px screen, the width is (1080 - 30) / 4 = 262 after integer division.
		int width = (PublicTools.getScreenWidth((Activity) mContext) - PublicTools.dip2px(mContext, 2) * 5) / 4;
		int height = width + PublicTools.dip2px(mContext, 9);
		insertItemParams = new FrameLayout.LayoutParams(width, height);
		photoItemParams = new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * Type 0 is an insert tile: slot 0 when there is no cover URL, and the last slot while the
	 * list is null or holds fewer than 15 products. Since && binds tighter than ||, each null/size
	 * test is paired with the last-slot test. Every other slot is type 1, a photo.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0 && TextUtils.isEmpty(mThumbUrl)) {
			return 0;
		}
		if (position == getItemCount() - 1 && mDatas == null || position == getItemCount() - 1 && mDatas.size() < 15) {
			return 0;
		}
		return 1;
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			return new InsertViewHolder(mInflater.inflate(R.layout.rv_publish_insert_item, null));
		} else if (viewType == 1) {
			return new PhotoViewHolder(mInflater.inflate(R.layout.new_publish_photo_rv_item, null));
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int type = getItemViewType(position);

		if (type == 0) {
			// An insert tile at slot 0 means there is no cover yet; an insert tile anywhere else
			// is the trailing add-photo tile.
			if (position == 0) {
				((InsertViewHolder) holder).bindData("插入封面");
				if (mClickListener != null) {
					holder.itemView.setOnClickListener(v -> mClickListener.insertCover());
				}
			} else {
				((InsertViewHolder) holder).bindData("插入图片");

				if (mClickListener != null) {
					holder.itemView.setOnClickListener(v -> mClickListener.insertPhoto());
				}
			}
		} else if (type == 1) {
			// Slot 0 shows the cover from mThumbUrl, so products are shifted by one: position p
			// shows mDatas.get(p - 1).
			if (position == 0) {
				((PhotoViewHolder) holder).bindData(mThumbUrl);
			}else {
				((PhotoViewHolder) holder).bindData(mDatas.get(position - 1));
			}


			// delPhoto receives the adapter position, which counts the cover slot, so the product
			// index is position - 1.
			if (mClickListener != null) {
				((PhotoViewHolder) holder).delIv.setOnClickListener(v -> mClickListener.delPhoto(position));
			}
		}
	}

	/**
	 * One slot for the cover, one per product, plus the trailing insert tile unless 15 products
	 * are reached. For example, 3 products give 5 slots, 15 give 16, and a null list gives 2.
	 */
	@Override
	public int getItemCount() {
		if (mDatas != null) {
			if (mDatas.size() == 15) {
				return mDatas.size() + 1;
			}
			return mDatas.size() + 2;
		}
		return 2;
	}

	private class InsertViewHolder extends RecyclerView.ViewHolder {
		TextView titleTv;

		private InsertViewHolder(View itemView) {
			super(itemView);
			titleTv = itemView.findViewById(R.id.tv_title);
			// Views inflated with a null parent carry no usable layout params, so the shared size
			// is applied here.
			itemView.setLayoutParams(insertItemParams);
		}

		public void bindData(String title) {
			titleTv.setText(title);
		}
	}

	private class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView photoIv, delIv;

		private PhotoViewHolder(View itemView) {
			super(itemView);
			photoIv = itemView.findViewById(R.id.iv);
			delIv = itemView.findViewById(R.id.iv_del);
			itemView.setLayoutParams(photoItemParams);
		}

		public void bindData(PublishProduct PublishProduct) {
			Glide.with(mContext).load(PublishProduct.getImgeFile()).into(photoIv);
		}

		public void bindData(String photoUrl) {
			Glide.with(mContext).load(photoUrl).into(photoIv);
		}
	}

	public interface OnItemClickListener {
		void insertCover();

		void insertPhoto();

		void delPhoto(int position);
	}
}
