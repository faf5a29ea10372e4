/*
 * Backs the list of photos being prepared for publishing, one row per PublishProduct with its
 * local image, a caption, a paragraph, a cover marker and a loading overlay. getView reuses rows
 * via a ViewHolder stored in the view's tag and rebinds every field on each call. User actions are
 * not handled here: the five tappable areas of a row are forwarded, together with the row's
 * position, to the ClickListener registered through setClickListener.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishProduct;

import java.io.File;
import java.util.List;

public class PublishInfoListAdapter extends BaseAdapter{

	/**
	 * Callbacks for a row's tappable areas; each receives the row's position, which is also its
	 * index in mDatas.
	 */
	public interface ClickListener{
		void delItemClick(int position);
		void coverItemClick(int position);
		void descItemClick(int position);
		void contentItemClick(int position);
		void addItemClick(int position);
	}
	
	Context mContext;
	LayoutInflater mInflater;
	List<PublishProduct> mDatas;
	private ClickListener mClickListener;
	
	/**
	 * Listeners are attached inside getView, so only rows bound after this call forward taps.
	 */
	public void setClickListener(ClickListener clickListener){
		this.mClickListener = clickListener;
	}
	
	public PublishInfoListAdapter(Context context,List<PublishProduct> datas){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = datas;
	}
	
	@Override
	public int getCount() {
		if(mDatas != null)
			return mDatas.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent; the list attaches the returned row itself.
			convertView = mInflater.inflate(R.layout.publishproduct_list_item, null);
			holder.photoIv = convertView.findViewById(R.id.iv_thumb);
			holder.delLayout = convertView.findViewById(R.id.layout_delete);
			holder.coverLayout = convertView.findViewById(R.id.layout_cover);
			holder.descLayout = convertView.findViewById(R.id.layout_desc);
			holder.addLayout = convertView.findViewById(R.id.layout_add);
			holder.contentLayout = convertView.findViewById(R.id.layout_content);
			holder.descTv = convertView.findViewById(R.id.tv_desc);
			holder.contentTv = convertView.findViewById(R.id.tv_content);
			holder.coverTv = convertView.findViewById(R.id.tv_cover);
			holder.imgCoverLayout = convertView.findViewById(R.id.layout_imgCover);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		PublishProduct product = mDatas.get(position);
		// The image is read from the local file at getFilePath(); a null path makes the File
		// constructor throw.
		Glide.with(mContext).load(new File(product.getFilePath())).into(holder.photoIv);
		
		// The overlay is visible while the product is flagged as loading; both branches set
		// visibility so a recycled row does not keep the previous row's state.
		if(product.isLoading()){
			holder.imgCoverLayout.setVisibility(View.VISIBLE);
		}else{
			holder.imgCoverLayout.setVisibility(View.GONE);
		}
		
		// A null or empty caption shows the "add image caption" prompt instead.
		if(TextUtils.isEmpty(product.getImgTitle())){
			holder.descTv.setText("添加图片说明");
		}else{
			holder.descTv.setText(product.getImgTitle());
		}
		
		// A null or empty paragraph shows the "add paragraph" prompt instead.
		if(TextUtils.isEmpty(product.getImgContent())){
			holder.contentTv.setText("添加段落");
		}else{
			holder.contentTv.setText(product.getImgContent());
		}
		
		// getIsCover() of 1 marks this photo as the cover; any other value shows the "set as
		// cover" action text.
		if(1 == product.getIsCover()){
			holder.coverTv.setText("封面");
		}else{
			holder.coverTv.setText("设为封面");
		}
		
		// With no listener registered, this call installs no click handlers on the row.
		if(mClickListener != null){
			holder.delLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time, so the callback reports the row's
					// position as of the last getView.
					mClickListener.delItemClick(position);
				}
			});
			
			holder.coverLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.coverItemClick(position);
				}
			});
			
			holder.descLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.descItemClick(position);
				}
			});
			
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.contentItemClick(position);
				}
			});
			
			holder.addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.addItemClick(position);
				}
			});
			
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView photoIv;
		LinearLayout delLayout;
		LinearLayout coverLayout;
		LinearLayout descLayout;
		LinearLayout imgCoverLayout;
		LinearLayout addLayout;
		RelativeLayout contentLayout;
		TextView descTv;
		TextView contentTv;
		TextView coverTv;
	}
	
}
