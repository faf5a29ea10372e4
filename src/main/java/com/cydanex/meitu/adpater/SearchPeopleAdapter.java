/*
 * Shows user search results in a list, each row with avatar, nickname, occupation and location,
 * works and fan counts, and an optional follow button whose icon reflects the user's ftype. A tap
 * on the button posts a follow-add or follow-cancel request through OKHttpUtils with its own
 * MyHandler. The handler decrypts the reply with RSAUtil, reads the new ftype, stores the tapped
 * user and view in optionUser and optionView, and only then calls setGuanzhuState, which reads
 * those two fields. When the reply flags isFillInfo, a reusable prompt offers to open
 * FillInfoActivity.
 */
package com.cydanex.meitu.adpater;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.MyCornerImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索人结果Adapter
 */
public class SearchPeopleAdapter extends BaseAdapter {

	// 关注
	private static final int FOLLOWADD = 1000;
	// 取消关注
	private static final int FOLLOWCANCEL = 1001;

	Context mContext;
	List<User> mListDatas;
	LayoutInflater mInflater;

	/**
	 * When false, rows hide the follow button and get no click listener; the two-argument
	 * constructor keeps the default true.
	 */
	boolean mShowFType = true;

	/**
	 * 关注状态按钮的图标变化
	 * 
	 * @param ftype
	 */
	protected void setGuanzhuState(int ftype) {

		// Relies on the handler having set optionUser and optionView first. The new ftype is
		// stored even when it matches none of the branches, and then the icon is left as it was; 0
		// and 2 share the add icon.
		optionUser.setFtype(ftype);

		ImageView imageView = (ImageView) optionView;

		if (0 == optionUser.getFtype() || 2 == optionUser.getFtype()) {
			imageView.setImageResource(R.drawable.add);
			imageView.setBackgroundResource(R.drawable.add_shape);

		} else if (1 == optionUser.getFtype()) {
			imageView.setImageResource(R.drawable.attention);
			imageView.setBackgroundResource(R.drawable.attention_shape);

		} else if (3 == optionUser.getFtype()) {
			imageView.setImageResource(R.drawable.mutualattention);
			imageView.setBackgroundResource(R.drawable.mutualattention_shape);
		}
	}

	public SearchPeopleAdapter(Context context, List<User> listDatas) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListDatas = listDatas;
	}

	public SearchPeopleAdapter(Context context, List<User> listDatas,
			boolean showStype) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mListDatas = listDatas;

		this.mShowFType = showStype;
	}

	@Override
	public int getCount() {
		if (null != mListDatas) {
			return mListDatas.size();
		} else {
			return 0;
		}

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
		ViewHolder holder;
		// Rows are inflated once and their child views cached in a ViewHolder on the tag; recycled
		// rows reuse the holder and are fully rebound below.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_people_lv_item,
					null);

			holder.headImg = (MyCornerImageView) convertView
					.findViewById(R.id.iv_head);
			holder.nameTv = convertView.findViewById(R.id.tv_name);
			holder.descTv = convertView.findViewById(R.id.tv_desc);
			holder.zuopinTv = (TextView) convertView
					.findViewById(R.id.tv_zuopin);
			holder.fansNumTv = (TextView) convertView
					.findViewById(R.id.tv_fansNum);
			holder.stateIv = (ImageView) convertView
					.findViewById(R.id.iv_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User searchPeople = mListDatas.get(position);
		Glide.with(mContext).load(searchPeople.getAvatar())
				.placeholder(R.drawable.head_placeholder).into(holder.headImg);

		holder.nameTv.setText(searchPeople.getNickname());

		// Joins the two fields with " / ", so occupation "Model" and location "Hangzhou" give
		// "Model / Hangzhou".
		holder.descTv.setText(searchPeople.getOccupation_name()
				+ " / " + searchPeople.getLocation_address());

		holder.zuopinTv.setText(searchPeople.getWorksNums());
		holder.fansNumTv.setText(searchPeople.getFanNums());

		if (mShowFType) {
			holder.stateIv.setVisibility(View.VISIBLE);

			if (0 == searchPeople.getFtype() || 2 == searchPeople.getFtype()) {
				holder.stateIv.setImageResource(R.drawable.add);
				holder.stateIv.setBackgroundResource(R.drawable.add_shape);

			} else if (1 == searchPeople.getFtype()) {
				holder.stateIv.setImageResource(R.drawable.attention);
				holder.stateIv.setBackgroundResource(R.drawable.attention_shape);

			} else if (3 == searchPeople.getFtype()) {
				holder.stateIv.setImageResource(R.drawable.mutualattention);
				holder.stateIv
						.setBackgroundResource(R.drawable.mutualattention_shape);
			}

			// A new listener is set on every bind, so a recycled button acts on the user now shown
			// in this row, not the one it was first bound to.
			holder.stateIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each request gets its own handler holding the user and view it was sent
					// for, so each reply updates the row that was tapped.
					MyHandler requestHandler = new MyHandler(SearchPeopleAdapter.this);
					requestHandler.mUser = searchPeople;
					requestHandler.mView = v;

					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", searchPeople.getUid());

					// The request follows the stored ftype: 1 or 3 sends follow-cancel, while 0, 2
					// or any other value sends follow-add. The handler tells replies apart by the
					// code FOLLOWCANCEL or FOLLOWADD in msg.what.
					if (1 == searchPeople.getFtype()
							|| 3 == searchPeople.getFtype()) {
						new OKHttpUtils("user/follow-cancel",
								FOLLOWCANCEL, params).postRequest(requestHandler);
					} else {
						new OKHttpUtils("user/follow-add", FOLLOWADD,
								params).postRequest(requestHandler);
					}

				}
			});
		} else {
			holder.stateIv.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		MyCornerImageView headImg;
		TextView nameTv;
		TextView descTv;
		TextView zuopinTv;
		TextView fansNumTv;
		ImageView stateIv;
	}

	/**
	 * Target of setGuanzhuState: the user whose ftype changes and the button whose icon follows
	 * it, written by MyHandler just before the call.
	 */
	User optionUser;
	View optionView;

	/**
	 * The first call only builds the dialog, keeping what MyAlertDialog.showInstance returns;
	 * later calls show that same instance again.
	 */
	private void showFollowFillInfoDialog() {
		if (followFillInfoDialog == null) {
			initFollowFillInfoDialog();
		} else {
			followFillInfoDialog.show();
		}
	}

	private Dialog followFillInfoDialog;

	private void initFollowFillInfoDialog() {
		followFillInfoDialog = new MyAlertDialog(mContext, "完善个人信息能提升被关注的机率哟", "取消",
				"去完善", new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void confirmOnClick() {
						// Confirm closes the prompt before opening FillInfoActivity with true;
						// cancel only closes it.
						followFillInfoDialog.dismiss();
						FillInfoActivity.show(mContext, true);
					}

					@Override
					public void cancelOnClick() {
						followFillInfoDialog.dismiss();
					}
				}).showInstance();
	}

	private class MyHandler extends Handler {
		/**
		 * Held weakly so a pending request does not keep the adapter alive.
		 */
		WeakReference<SearchPeopleAdapter> mAdapter;

		// User and view the follow request was sent for; null for the shared handler.
		User mUser;
		View mView;

		private MyHandler(SearchPeopleAdapter caseDetailAdapter) {
			super();
			this.mAdapter = new WeakReference<SearchPeopleAdapter>(
					caseDetailAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			final SearchPeopleAdapter caseDetailAdapter = mAdapter.get();

			switch (msg.what) {
			// Code -1 carries a message string, shown as a toast only when non-empty.
			case -1:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					HGToast.makeText(caseDetailAdapter.mContext, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case FOLLOWADD:
			case FOLLOWCANCEL:
				BaseObject baseObject = (BaseObject) msg.obj;

				// Only a String payload is handled; it is decrypted by RSAUtil.segDecode and
				// parsed into a generic map.
				if (baseObject.getData() instanceof String) {
					try {

						String str = RSAUtil
								.segDecode((String) baseObject.getData());
						Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(
								str, new TypeToken<Map<String, Object>>() {
								}.getType());

						// Gson reads untyped JSON numbers as Double, hence the cast; a reply of
						// {"ftype":1} yields status 1.
						int status = ((Double) map.get("ftype")).intValue();
						if (mUser != null) {
							caseDetailAdapter.optionUser = mUser;
							caseDetailAdapter.optionView = mView;
						}
						caseDetailAdapter.setGuanzhuState(status);

						// isFillInfo is optional; the prompt appears only when the key exists and
						// is true.
						if (map.containsKey("isFillInfo")
								&& (Boolean) map.get("isFillInfo")) {
							caseDetailAdapter.showFollowFillInfoDialog();
						}

					} catch (Exception e) {
						// Any failure is only logged; one before setGuanzhuState leaves the row's
						// ftype and icon unchanged.
						MyLog.e("解密失败", e.getMessage());
					}
				}
				break;
			}
		}
	}
}
