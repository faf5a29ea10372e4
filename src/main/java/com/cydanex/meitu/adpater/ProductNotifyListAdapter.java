/*
 * Lists product notifications, each row showing the sender's avatar and name, a note, the send
 * time and, when present, a cover image of the related work. getView reuses rows through a
 * ViewHolder kept in the view's tag and rebinds every field on each call. Tapping the avatar opens
 * the sender's home page via MyHomePageActivity.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.ProductNotifyModel;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class ProductNotifyListAdapter extends BaseAdapter{
	Context mContext;
	List<ProductNotifyModel> mListDatas;
	LayoutInflater mInflater;
	
	public ProductNotifyListAdapter(Context context,List<ProductNotifyModel> datas){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListDatas = datas;
	}
	
	@Override
	public int getCount() {
		// Null data is treated as an empty list.
		if(mListDatas!=null)
			return mListDatas.size();
		return 0;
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
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// No parent is passed, so the list attaches the returned row itself.
			convertView = mInflater.inflate(R.layout.message_product_list_item, null);
			holder.headImg = convertView.findViewById(R.id.iv_head);
			holder.thumbImg = convertView.findViewById(R.id.iv_thumb);
			holder.nameTv = convertView.findViewById(R.id.tv_name);
			holder.optionTv = convertView.findViewById(R.id.tv_option);
			holder.timeTv = convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final ProductNotifyModel model = mListDatas.get(position);
		Glide.with(mContext).load(model.getSenderAvatar()).placeholder(R.drawable.head_placeholder)
				.into(holder.headImg);
		holder.nameTv.setText(model.getSender());
		holder.optionTv.setText(model.getNote());
		holder.timeTv.setText(model.getSendTime());
		// A null or empty cover URL hides the thumbnail; visibility is set on both branches
		// because a recycled row may still carry the previous row's state.
		if(TextUtils.isEmpty(model.getWorksCover())){
			holder.thumbImg.setVisibility(View.GONE);
		}else{
			holder.thumbImg.setVisibility(View.VISIBLE);
			// setType(1) is applied each time the thumbnail is shown, before the cover image is
			// loaded.
			holder.thumbImg.setType(1);
			Glide.with(mContext).load(model.getWorksCover())
					.placeholder(R.drawable.photo_placeholder)
					.into(holder.thumbImg);
		}
		// The listener captures this row's model and replaces any listener left on a recycled
		// view.
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHomePageActivity.show(mContext, model.getSenderUid());
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		MyCornerImageView headImg;
		MyCornerImageView thumbImg;
		TextView nameTv;
		TextView optionTv;
		TextView timeTv;
	}
	
}
