/*
 * Lists users found by search, each with avatar, nickname, works and fan counts, and an optional
 * follow button styled from the user's ftype code. A tap on the button posts follow-add or
 * follow-cancel with a fresh MyHandler that carries the tapped user and button. The handler
 * decrypts the response and parses it as JSON. It then points optionUser/optionView at that row
 * before setGuanzhuState stores and shows the new ftype. When the response asks for it, the
 * handler shows a dialog leading to FillInfoActivity.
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
import android.widget.Button;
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

public class SearchOrgAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	
	/**
	 * The user and button a follow response is applied to. Each request's handler sets them to the
	 * row that sent it just before applying its response.
	 */
	User optionUser;
	View optionView;
	private Dialog followFillInfoDialog;
	
	/**
	 * These request codes come back as msg.what, letting the handler tell a follow response apart
	 * from the -1 error case.
	 */
	private static final int FOLLOWADD = 1000;
	private static final int FOLLOWCANCEL = 1001;
	
	/**
	 * Passing false to the three-argument constructor hides the follow button; the two-argument
	 * constructor keeps it shown.
	 */
	boolean mShowFType = true;
	
	List<User> mListDatas;
	
	public SearchOrgAdapter(Context context, List<User> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.mListDatas = list;
	}
	
	public SearchOrgAdapter(Context mContext, List<User> mListDatas, boolean showFType) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
		this.mListDatas = mListDatas;
		mShowFType = showFType;
	}

	@Override
	public int getCount() {
		return mListDatas != null ? mListDatas.size() : 0;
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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_org_lv_item, null);
			holder.thumbImg = convertView.findViewById(R.id.iv_thumb);
			holder.nameTv = convertView.findViewById(R.id.tv_name);
			holder.zuopinTv = convertView.findViewById(R.id.tv_zuopin);
			holder.fansNumTv = convertView.findViewById(R.id.tv_fansNum);

			holder.stateBtn = convertView.findViewById(R.id.btn_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final User organization = mListDatas.get(position);
		holder.thumbImg.setType(1);
		Glide.with(mContext).load(organization.getAvatar()).placeholder(R.drawable.head_placeholder).into(holder.thumbImg);
		holder.nameTv.setText(organization.getNickname());
		holder.zuopinTv.setText(organization.getWorksNums());
		holder.fansNumTv.setText(organization.getFanNums());

		if (mShowFType) {
			holder.stateBtn.setVisibility(View.VISIBLE);
			// Codes 0 and 2 both show the unfollowed state, 1 shows followed and 3 shows mutual.
			// Any other code leaves the button as it was.
			if (0 == organization.getFtype() || 2 == organization.getFtype()) {//未关注
				holder.stateBtn.setSelected(false);
				holder.stateBtn.setText("+ 关注");
			} else if (1 == organization.getFtype()) {//已关注
				holder.stateBtn.setSelected(true);
				holder.stateBtn.setText("已关注");
			} else if (3 == organization.getFtype()) {//相互关注
				holder.stateBtn.setSelected(true);
				holder.stateBtn.setText("相互关注");
			}

			// The listener is replaced on every bind, so the captured organization is the user the
			// row currently shows.
			holder.stateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each request gets its own handler holding the tapped user and button, so its
					// response updates that row even after another tap.
					MyHandler handler = new MyHandler(SearchOrgAdapter.this);
					handler.mUser = organization;
					handler.mView = v;

					Map<String, String> datas = new HashMap<String, String>();
					datas.put("uid", organization.getUid());
					// Followed (1) or mutual (3) sends a cancel; every other code sends a
					// follow-add, both keyed by the user's uid.
					if (1 == organization.getFtype() || 3 == organization.getFtype()) {//取消关注
						OKHttpUtils ok = new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, datas);
						ok.postRequest(handler);
					} else {//添加关注
						OKHttpUtils ok = new OKHttpUtils("user/follow-add", FOLLOWADD, datas);
						ok.postRequest(handler);
					}
				}
			});
		} else {
			holder.stateBtn.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Requires optionUser and optionView to be set first. The new ftype is written into the model
	 * so the next bind and the next tap see it. The button is then restyled with the same mapping
	 * as getView.
	 */
	protected void setGuanzhuState(int ftype) {
		optionUser.setFtype(ftype);
		Button guanzhuBtn = (Button)optionView;
		if (0 == optionUser.getFtype() || 2 == optionUser.getFtype()) {//未关注
			guanzhuBtn.setSelected(false);
			guanzhuBtn.setText("+ 关注");
		} else if (1 == optionUser.getFtype()) {//已关注
			guanzhuBtn.setSelected(true);
			guanzhuBtn.setText("已关注");
		} else if (3 == optionUser.getFtype()) {//相互关注
			guanzhuBtn.setSelected(true);
			guanzhuBtn.setText("相互关注");
		}
	}

	/**
	 * The first call only builds the dialog through initFollowFillInfoDialog; later calls show the
	 * stored instance again.
	 */
	private void showFollowFillInfoDialog() {
		if (followFillInfoDialog == null)
			initFollowFillInfoDialog();
		else
			followFillInfoDialog.show();
	}
	private void initFollowFillInfoDialog() {
		followFillInfoDialog = new MyAlertDialog(mContext, "完善个人信息能提升被关注的机率哟",
				"取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void confirmOnClick() {
				// Both buttons dismiss the stored dialog rather than dropping it, so later follows
				// can show it again.
				followFillInfoDialog.dismiss();

				FillInfoActivity.show(mContext, true);
			}

			@Override
			public void cancelOnClick() {
				followFillInfoDialog.dismiss();
			}
		}).showInstance();
	}
	
	private class ViewHolder {
		MyCornerImageView thumbImg;
		TextView nameTv;
		TextView zuopinTv;
		TextView fansNumTv;
		
		Button stateBtn;
	}
	
	/**
	 * Built inside onClick on the UI thread, so the no-argument Handler constructor binds it to
	 * that thread's Looper and its responses may touch views. It holds the adapter weakly but
	 * keeps its own user and button for a single request.
	 */
	private class MyHandler extends Handler {
		WeakReference<SearchOrgAdapter> mAdapter;
		User mUser;
		View mView;

		private MyHandler(SearchOrgAdapter adapter) {
			mAdapter = new WeakReference<SearchOrgAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchOrgAdapter adapter = (SearchOrgAdapter) mAdapter.get();

			switch (msg.what) {
			// A -1 message carries error text in msg.obj; empty text shows no toast.
			case -1:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					HGToast.makeText(adapter.mContext, ((String) msg.obj), Toast.LENGTH_SHORT).show();
				}
				break;
			case FOLLOWADD:
			case FOLLOWCANCEL:
				BaseObject resObj = (BaseObject) msg.obj;
				// Only a String payload is handled: it is decoded with RSAUtil.segDecode and
				// parsed as a JSON map. Any other payload leaves the button unchanged.
				if (resObj.getData() instanceof String) {
					Map<String, Object> map;
					try {
						map = (Map<String, Object>) GsonUtil.fromJson(RSAUtil.segDecode((String)resObj.getData()), new TypeToken<Map<String, Object>>(){}.getType());
						// Aims the shared option fields at this request's row just before
						// setGuanzhuState reads them.
						adapter.optionUser = mUser;
						adapter.optionView = mView;
						// JSON numbers parsed into an Object map arrive as Double, so 1.0 becomes
						// ftype 1.
						adapter.setGuanzhuState(((Double)map.get("ftype")).intValue());
						// The dialog opens only when isFillInfo is present and true; a missing key
						// skips it.
						if (map.containsKey("isFillInfo")) {
							if ((Boolean)map.get("isFillInfo")) {
								adapter.showFollowFillInfoDialog();
							}
						}
					} catch (Exception e) {
						// Decoding, parsing or cast failures are only logged, and the row keeps
						// its previous state.
						MyLog.e("解密失败", e.getMessage());
					} 
				}
				break;
			}
		}
	}
}
