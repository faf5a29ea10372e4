/*
 * Lists private-letter conversations, each row showing the other participant's avatar and
 * nickname, the latest message, its update time and an unread marker. getView inflates a row only
 * when no recycled view is offered, caches its child views in a ViewHolder stored as the view's
 * tag, and otherwise just rebinds data. The other participant is chosen per row by comparing the
 * letter's author with the signed-in session user. Tapping the avatar opens that participant's
 * home page through MyHomePageActivity.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.model.PrivateLetterListModel;
import com.cydanex.meitu.view.MyCornerImageView;

import java.util.List;

public class PrivateLetterListAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	List<PrivateLetterListModel> mListDatas;
	
	public PrivateLetterListAdapter(Context context,List<PrivateLetterListModel> listDatas){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListDatas = listDatas;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception, so the adapter can be built
		// before data arrives.
		if(mListDatas != null){
			return mListDatas.size();
		}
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
			// Inflated with a null parent, so the row is not attached here; the list view attaches
			// the returned view itself.
			convertView = mInflater.inflate(R.layout.message_privateletter_list_item, null);
			holder.headIv = convertView.findViewById(R.id.iv_head);
			holder.nameTv = convertView.findViewById(R.id.tv_name);
			holder.descTv = convertView.findViewById(R.id.tv_desc);
			holder.timeTv = convertView.findViewById(R.id.tv_time);
			holder.nodeView = convertView.findViewById(R.id.view_node);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final PrivateLetterListModel privateLetter = mListDatas.get(position);
		// When the signed-in user wrote the letter, the row shows the recipient; otherwise it
		// shows the author. For example, if the session uid is "7" and the author's uid is also
		// "7", the recipient's avatar and name appear and a tap opens the recipient's page.
		if(privateLetter.getAuthorUser().getUid().equals(ApplicationConst.session.getUid())){
			Glide.with(mContext).load(privateLetter.getToUser().getAvatar()).placeholder(R.drawable.head_placeholder)
					.into(holder.headIv);
			holder.nameTv.setText(privateLetter.getToUser().getNickname());
			// A new listener is set on every bind, so a recycled row never opens the previous
			// row's user.
			holder.headIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyHomePageActivity.show(mContext, privateLetter.getToUser().getUid());
				}
			});
		}else{
			Glide.with(mContext).load(privateLetter.getAuthorUser().getAvatar())
					.placeholder(R.drawable.head_placeholder)
					.into(holder.headIv);
			holder.nameTv.setText(privateLetter.getAuthorUser().getNickname());
			holder.headIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyHomePageActivity.show(mContext, privateLetter.getAuthorUser().getUid());
				}
			});
		}
		holder.descTv.setText(privateLetter.getMessage());
		// Only the exact string "0" hides the marker; any other value, including null, shows it.
		if("0".equals(privateLetter.getIsNew())){
			holder.nodeView.setVisibility(View.GONE);
		}else{
			holder.nodeView.setVisibility(View.VISIBLE);
		}
		holder.timeTv.setText(privateLetter.getUpdateTime());
		return convertView;
	}
	
	private class ViewHolder{
		MyCornerImageView headIv;
		TextView nameTv;
		TextView descTv;
		TextView timeTv;
		View nodeView;
	}
}
