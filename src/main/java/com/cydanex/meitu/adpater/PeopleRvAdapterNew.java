/*
 * Binds User records to rows of avatar, nickname and a text state button whose label and
 * background come from the user's ftype. A row tap opens MyHomePageActivity for a non-empty uid,
 * and a button tap posts follow-cancel when ftype is 1 or 3 and follow-add otherwise, each request
 * with a new MyHandler holding that user and row. On a reply the handler puts its user and row
 * into optionUser and optionView, decodes the returned ftype and calls setGuanzhuState, which
 * saves the value in the User and relabels that row. A reply whose isFillInfo is true also shows a
 * dialog that is built once and then reused.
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
import android.widget.ImageView;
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

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleRvAdapterNew extends RecyclerView.Adapter<PeopleRvAdapterNew.PeopleViewHolder> {

    LayoutInflater mInflater;
    Context mContext;
    /**
     * Kept by reference from the caller; a null list shows no rows, while onBindViewHolder reads
     * it by index.
     */
    List<User> mListData;

    public PeopleRvAdapterNew(Context context, List<User> mListData){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListData = mListData;
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PeopleViewHolder(mInflater.inflate(R.layout.people_rv_item_new,null));
    }

    @Override
    public void onBindViewHolder(PeopleViewHolder holder, final int position) {
        // The listeners in bindData capture this exact User, so the ftype that setGuanzhuState
        // stores in it decides what the next tap requests.
        final User user = mListData.get(position);
        holder.bindData(user);
    }

    @Override
    public int getItemCount() {
        if(mListData!=null){
            return mListData.size();
        }
        return 0;
    }

    public class PeopleViewHolder extends RecyclerView.ViewHolder{

        ImageView headIv;
        /**
         * Declared as a TextView because the state button here carries a text label rather than an
         * icon.
         */
        TextView stateIv;
        TextView nameTv;

        public PeopleViewHolder(View itemView) {
            super(itemView);
            headIv = itemView.findViewById(R.id.iv_head);
            stateIv = itemView.findViewById(R.id.iv_state);
            nameTv = itemView.findViewById(R.id.tv_name);
        }

        public void bindData(final User user){
            Glide.with(mContext).load(user.getAvatar())
                    .placeholder(R.drawable.head_placeholder).dontAnimate().into(headIv);
            nameTv.setText(user.getNickname());
            // ftype 0 or 2 gives the follow label, 1 the followed label, 3 the mutual label; any
            // other value changes neither text nor background, so a recycled row keeps what it
            // showed before.
            if(user.getFtype()==0||2==user.getFtype()){
                //未关注
                stateIv.setText("关注");
                stateIv.setBackgroundResource(R.drawable.add_shape_new);
            }else if(1==user.getFtype()){
                //已关注
                stateIv.setText("已关注");
                stateIv.setBackgroundResource(R.drawable.attention_shape_new);
            }else if(3==user.getFtype()){
                //相互关注
                stateIv.setText("相互关注");
                stateIv.setBackgroundResource(R.drawable.mutualattention_shape_new);
            }
            // Set again on every bind so a reused row never acts on the user it showed earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty uid leaves the row tap without effect.
                    if(!TextUtils.isEmpty(user.getUid())) {
                        MyHomePageActivity.show(mContext, user.getUid());
                    }
                }
            });
            stateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap gets its own handler that remembers the user and row for its reply,
                    // so a second tap cannot redirect the first reply.
                    MyHandler handler = new MyHandler(PeopleRvAdapterNew.this);
                    handler.mUser = user;
                    handler.mView = itemView;
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", user.getUid());
                    // Example: ftype 1 sends follow-cancel; a reply of ftype 0 is written into
                    // this User by setGuanzhuState, and the next tap therefore sends follow-add.
                    if (1 == user.getFtype()||3==user.getFtype()) {
                        //去取消 已关注、相互关注
                        new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, params).postRequest(handler);
                    } else {
                        //去关注 未关注
                        new OKHttpUtils("user/follow-add", FOLLOWADD, params).postRequest(handler);
                    }
                }
            });
        }
    }
    /**
     * Kept after first use so later replies show the same dialog object again.
     */
    private Dialog followFillInfoDialog;
    /**
     * The first call builds the dialog in initFollowFillInfoDialog through showInstance; each
     * later call just calls show() on the stored one.
     */
    private void showFollowFillInfoDialog(){
        if (followFillInfoDialog == null) {
            initFollowFillInfoDialog();
        } else {
            followFillInfoDialog.show();
        }
    }
    private void initFollowFillInfoDialog() {
        // Cancel only dismisses; confirm dismisses and then opens FillInfoActivity with true. The
        // stored field is what showInstance returns.
        followFillInfoDialog = new MyAlertDialog(mContext, "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }

            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(mContext,true);
            }
        }).showInstance();
    }


    /**
     * Sent along with each request and matched against msg.what in MyHandler; -1 is handled there
     * as the error code.
     */
    private final static int FOLLOWADD = 1000;//关注
    private final static int FOLLOWCANCEL = 1001;//取消关注

    /**
     * Requires optionUser and optionView to have been set by MyHandler first. The User is updated
     * before the row, then the label is found inside the remembered row view and styled with the
     * same mapping bindData uses.
     */
    protected void setGuanzhuState(int nowType){
        optionUser.setFtype(nowType);
        TextView stateIv = optionView.findViewById(R.id.iv_state);
        if(optionUser.getFtype()==0||2==optionUser.getFtype()){
            //未关注
            stateIv.setText("关注");
            stateIv.setBackgroundResource(R.drawable.add_shape_new);
        }else if(1==optionUser.getFtype()){
            //已关注
            stateIv.setText("已关注");
            stateIv.setBackgroundResource(R.drawable.attention_shape_new);
        }else if(3==optionUser.getFtype()){
            //相互关注
            stateIv.setText("相互关注");
            stateIv.setBackgroundResource(R.drawable.mutualattention_shape_new);
        }
    }

    /**
     * Shared across all handlers of this adapter and overwritten by each reply right before
     * setGuanzhuState reads them.
     */
    User optionUser;//关注或取消关注的用户
    View optionView;//关注或取消关注的视图
    /**
     * Built inside a click listener on the main thread, so the no-argument Handler constructor
     * ties it to that looper and view changes in handleMessage run there.
     */
    private class MyHandler extends Handler {
        WeakReference<PeopleRvAdapterNew> mAdapter;
        /**
         * Captured at tap time; mView is the row whose label is changed when the reply arrives.
         */
        User mUser;
        View mView;
        private MyHandler(PeopleRvAdapterNew adapter) {
            mAdapter = new WeakReference<PeopleRvAdapterNew>(adapter);
        }
        @Override
        public void handleMessage(Message msg) {
            PeopleRvAdapterNew adapter = mAdapter.get();
            // setGuanzhuState below relabels the user and row this request was sent for.
            adapter.optionUser = mUser;
            adapter.optionView = mView;
            switch(msg.what){
                // msg.obj is cast to a String here, and an empty or null message shows no toast.
                case -1:
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        HGToast.makeText(adapter.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FOLLOWADD: //关注
                    // Only String data is decoded with RSAUtil.segDecode into JSON text; data of
                    // any other type leaves the row unchanged.
                    BaseObject padObject = (BaseObject) msg.obj;
                    if (padObject.getData() instanceof String) {
                        try {
                            //解密数据
                            String dataStr = RSAUtil.segDecode((String)padObject.getData());
                            // In an Object-valued map Gson turns every JSON number into a Double,
                            // which is why ftype is cast to Double; 3 arrives as 3.0 and becomes
                            // 3.
                            Type type =new TypeToken<Map<String,Object>>() {}.getType();
                            Map<String, Object> allMap = (Map<String, Object>) GsonUtil.fromJson(dataStr, type);

                            int nowType = ((Double)allMap.get("ftype")).intValue();
                            adapter.setGuanzhuState(nowType);
                            // Skipped when isFillInfo is absent or false.
                            if(allMap.containsKey("isFillInfo")&&(boolean)allMap.get("isFillInfo")){
                                //未完善信息
                                adapter.showFollowFillInfoDialog();
                            }
                        } catch (Exception e) {
                            // Decode, parse, cast and missing-key failures all end here and are
                            // only logged; a failure before setGuanzhuState leaves the label as it
                            // was.
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Same handling as FOLLOWADD, since the style comes from the ftype the server
                // returns.
                case FOLLOWCANCEL: //取消关注
                    BaseObject padObject1 = (BaseObject) msg.obj;
                    if (padObject1.getData() instanceof String) {
                        try {
                            //解密数据
                            String dataStr = RSAUtil.segDecode((String)padObject1.getData());
                            Type type =new TypeToken<Map<String,Object>>() {}.getType();
                            Map<String, Object> allMap = (Map<String, Object>) GsonUtil.fromJson(dataStr, type);

                            int nowType = ((Double)allMap.get("ftype")).intValue();
                            adapter.setGuanzhuState(nowType);
                            if(allMap.containsKey("isFillInfo")&&(boolean)allMap.get("isFillInfo")){
                                //未完善信息
                                adapter.showFollowFillInfoDialog();
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
