/*
 * Binds users into rows with a rounded avatar, nickname and a text label styled by the user's
 * ftype. Tapping a row opens that user's home page, and tapping the label posts follow-add or
 * follow-cancel through OKHttpUtils with a new MyHandler per tap. On reply, the handler always
 * copies its own user and view into the adapter's optionUser and optionView before calling
 * setGuanzhuState, which restyles that row from those shared fields. A reply with isFillInfo true
 * also opens a prompt to complete profile info.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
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
 * Shows users with a follow label. Follow and unfollow go out as network requests; each reply
 * arrives on the handler made for that tap and is applied to the row that was tapped.
 */
public class OrgRvAdapterNew extends RecyclerView.Adapter<OrgRvAdapterNew.OrgRvViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The caller's list is used directly, and a null list gives zero rows.
     */
    List<User> mListData;


    public OrgRvAdapterNew(Context context, List<User> listData) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mListData = listData;
    }

    @Override
    public OrgRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.org_rv_item_new, null);
        OrgRvViewHolder vh = new OrgRvViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final OrgRvViewHolder holder, int position) {
        final User organizer = mListData.get(position);
        holder.bindData(organizer);
    }

    @Override
    public int getItemCount() {
        if (mListData != null)
            return mListData.size();
        else
            return 0;
    }


    public class OrgRvViewHolder extends RecyclerView.ViewHolder {
        MyCornerImageView thumbIv;
        TextView nameTv;
        TextView numTv;
        /**
         * Declared as a TextView: the follow state is drawn by swapping text and background
         * drawable rather than by a selected state.
         */
        TextView stateBtn;

        public OrgRvViewHolder(View itemView) {
            super(itemView);

            thumbIv = itemView.findViewById(R.id.iv_thumb);
            nameTv = itemView.findViewById(R.id.tv_name);
            stateBtn = itemView.findViewById(R.id.btn_state);
        }

        public void bindData(User organizer) {
            // setType(1) is applied on every bind before the avatar loads, so recycled image views
            // get the same setting.
            thumbIv.setType(1);
            Glide.with(mContext).load(organizer.getAvatar()).placeholder(R.drawable.head_placeholder).dontAnimate().into(thumbIv);
            nameTv.setText(organizer.getNickname());
            // ftype 0 or 2 shows "关注" on the add_shape_new background, while 1 or 3 shows "已关注" on
            // attention_shape_new. Any other value keeps whatever the recycled label showed.
            if (organizer.getFtype() == 0 || 2 == organizer.getFtype()) {
                stateBtn.setText("关注");
                stateBtn.setBackgroundResource(R.drawable.add_shape_new);
            } else if (1 == organizer.getFtype()) {
                stateBtn.setText("已关注");
                stateBtn.setBackgroundResource(R.drawable.attention_shape_new);
            } else if (3 == organizer.getFtype()) {
                stateBtn.setText("已关注");
                stateBtn.setBackgroundResource(R.drawable.attention_shape_new);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyHomePageActivity.show(mContext, organizer.getUid());
                }
            });
            stateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap gets its own handler that carries the row its reply updates.
                    final MyHandler handler = new MyHandler(OrgRvAdapterNew.this);
                    handler.user = organizer;
                    handler.view = itemView;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", organizer.getUid());
                    // An existing follow (ftype 1 or 3) sends follow-cancel, and any other ftype
                    // sends follow-add. The request code chosen here selects the case in
                    // MyHandler.handleMessage.
                    if (1 == organizer.getFtype() || 3 == organizer.getFtype()) {
                        OKHttpUtils httpUtils = new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, map);
                        httpUtils.postRequest(handler);
                    } else {
                        OKHttpUtils httpUtils = new OKHttpUtils("user/follow-add", FOLLOWADD, map);
                        httpUtils.postRequest(handler);
                    }
                }
            });
        }
    }

    /**
     * Both codes reach the same handler branch. The new state comes from the ftype in the reply,
     * not from which request was sent.
     */
    private static final int FOLLOWADD = 1000;
    private static final int FOLLOWCANCEL = 1001;

    /**
     * The row that setGuanzhuState changes, written by the handler immediately before each call.
     */
    User optionUser;
    View optionView;

    /**
     * Keeps the adapter only weakly. user and view tie each reply to the row tapped when the
     * request was sent.
     */
    private class MyHandler extends Handler {
        WeakReference<OrgRvAdapterNew> mAdapter;
        User user;
        View view;

        private MyHandler(OrgRvAdapterNew adapter) {
            mAdapter = new WeakReference<OrgRvAdapterNew>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final OrgRvAdapterNew adapter = mAdapter.get();
            switch (msg.what) {
                // An error reply (-1) carries a string that is toasted only when it is not empty.
                case -1:
                    String errMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errMsg))
                        HGToast.makeText(adapter.mContext, errMsg, Toast.LENGTH_SHORT).show();
                    break;
                case FOLLOWADD:
                case FOLLOWCANCEL:
                    // The reply data must be a string. It is decoded by RSAUtil.segDecode and
                    // parsed by Gson into a map whose numbers are Double, so ftype 3.0 becomes 3
                    // and shows "已关注". Decode, parse or cast failures are caught and logged, with
                    // no change to the row.
                    BaseObject obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) obj.getData());
                            Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(result, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // These fields must be set before setGuanzhuState runs, because that
                            // method reads them instead of taking the row as an argument.
                            adapter.optionUser = user;
                            adapter.optionView = view;
                            adapter.setGuanzhuState(((Double) map.get("ftype")).intValue());
                            // The prompt is shown only when the reply has isFillInfo set to true.
                            // A missing key skips it.
                            if (map.containsKey("isFillInfo")&&(boolean)map.get("isFillInfo")){//没完善信息
                                adapter.showFollowFillInfoDialog();
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Stores ftype on the user, so later binds of that user agree with the label. It then updates
     * this row's text and background with the same mapping as bindData.
     */
    protected void setGuanzhuState(int ftype) {
        optionUser.setFtype(ftype);
        TextView tv = optionView.findViewById(R.id.btn_state);
        if (optionUser.getFtype() == 0 || 2 == optionUser.getFtype()) {
            tv.setText("关注");
            tv.setBackgroundResource(R.drawable.add_shape_new);
        } else if (1 == optionUser.getFtype()) {
            tv.setText("已关注");
            tv.setBackgroundResource(R.drawable.attention_shape_new);
        } else if (3 == optionUser.getFtype()) {
            tv.setText("已关注");
            tv.setBackgroundResource(R.drawable.attention_shape_new);
        }
    }

    private Dialog followFillInfoDialog;//关注是提示完善信息的dialog
    /**
     * Creates the dialog once through initFollowFillInfoDialog, and on later calls shows the kept
     * instance.
     */
    private void showFollowFillInfoDialog() {
        if (followFillInfoDialog==null){
            initFollowFillInfoDialog();
        }else {
            followFillInfoDialog.show();
        }
    }
    private void initFollowFillInfoDialog() {
        // Confirm closes the dialog and opens FillInfoActivity with true. Cancel just closes it.
        // The instance is kept in followFillInfoDialog for reuse.
        followFillInfoDialog = new MyAlertDialog(mContext, "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(mContext,true);
            }

            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }
        }).showInstance();
    }
}
