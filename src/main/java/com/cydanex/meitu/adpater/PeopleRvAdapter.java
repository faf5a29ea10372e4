/*
 * Rows show an avatar loaded with Glide, the nickname and a state button styled from
 * User.getFtype(), while a tap elsewhere on the row opens MyHomePageActivity for a non-empty uid.
 * The request kind is picked from the ftype at tap time, and FOLLOWADD or FOLLOWCANCEL travels
 * with it, the same two codes MyHandler switches on. Before restyling, the handler copies its
 * remembered user and row into the adapter fields optionUser and optionView, which setGuanzhuState
 * reads, so those fields mean something only while a reply is being handled. A reply flagged
 * isFillInfo also shows a dialog, built once and then reused, that leads to FillInfoActivity.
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

/**
 * Lists users with a follow-state button. Tapping the button posts a follow or unfollow request,
 * and the reply, delivered to a handler made for that tap, redraws only the row that was tapped.
 */
public class PeopleRvAdapter  extends RecyclerView.Adapter<PeopleRvAdapter.PeopleViewHolder> {

    LayoutInflater mInflater;
    Context mContext;
    /**
     * The caller's list, kept by reference; getItemCount treats null as empty, but
     * onBindViewHolder indexes it directly.
     */
    List<User> mListData;

    public PeopleRvAdapter(Context context, List<User> mListData){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mListData = mListData;
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PeopleViewHolder(mInflater.inflate(R.layout.people_rv_item,null));
    }

    @Override
    public void onBindViewHolder(PeopleViewHolder holder, final int position) {
        // Both click listeners in bindData capture this same User object, so the ftype that
        // setGuanzhuState writes back is what the next tap on this row reads.
        final User user = mListData.get(position);
        holder.bindData(user);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(mListData!=null){
            return mListData.size();
        }
        return 0;
    }

    public class PeopleViewHolder extends RecyclerView.ViewHolder{

        ImageView headIv;
        ImageView stateIv;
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
            // ftype 0 and 2 both give the unfollowed style, 1 the followed style and 3 the mutual
            // style; any other value sets nothing, so a recycled row keeps the button look of the
            // user it showed before.
            if(user.getFtype()==0||2==user.getFtype()){
                //未关注
                stateIv.setImageResource(R.drawable.add);
                stateIv.setBackgroundResource(R.drawable.add_shape);
            }else if(1==user.getFtype()){
                //已关注
                stateIv.setImageResource(R.drawable.attention);
                stateIv.setBackgroundResource(R.drawable.attention_shape);
            }else if(3==user.getFtype()){
                //相互关注
                stateIv.setImageResource(R.drawable.mutualattention);
                stateIv.setBackgroundResource(R.drawable.mutualattention_shape);
            }
            // Listeners are replaced on every bind, so a recycled row always acts on the user it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty uid makes the row tap do nothing.
                    if(!TextUtils.isEmpty(user.getUid())) {
                        MyHomePageActivity.show(mContext, user.getUid());
                    }
                }
            });
            stateIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap gets its own handler carrying the user and row its reply updates.
                    MyHandler handler = new MyHandler(PeopleRvAdapter.this);
                    handler.mUser = user;
                    handler.mView = itemView;
                    Map<String, String> params = new HashMap<>();
                    // The uid is the only request parameter; the endpoint chosen below decides
                    // whether it is followed or unfollowed.
                    params.put("uid", user.getUid());
                    // Example: a user with ftype 3 sends follow-cancel; if the reply carries ftype
                    // 0, setGuanzhuState stores 0 in this User, so the next tap sends follow-add.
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
     * Created on first need and then kept, so later replies reuse one dialog instead of building
     * another.
     */
    private Dialog followFillInfoDialog;
    /**
     * The first call goes through initFollowFillInfoDialog and its showInstance call; every later
     * call only calls show() on the kept instance.
     */
    private void showFollowFillInfoDialog(){
        if (followFillInfoDialog == null) {
            initFollowFillInfoDialog();
        } else {
            followFillInfoDialog.show();
        }
    }
    private void initFollowFillInfoDialog() {
        // Both buttons dismiss the kept dialog, and confirm then opens FillInfoActivity with true;
        // the field holds what showInstance returns, and later show() calls use that object.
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
     * Request codes handed to OKHttpUtils with each request; MyHandler matches msg.what against
     * these two and treats -1 as the error case.
     */
    private final static int FOLLOWADD = 1000;//关注
    private final static int FOLLOWCANCEL = 1001;//取消关注

    /**
     * Precondition: MyHandler must already have set optionUser and optionView. nowType is written
     * into the User first, so a later bind and the next tap see it, then the state button is found
     * inside the remembered row and given the same ftype-to-style mapping as bindData.
     */
    protected void setGuanzhuState(int nowType){
        optionUser.setFtype(nowType);
        ImageView stateIv = optionView.findViewById(R.id.iv_state);
        if(optionUser.getFtype()==0||2==optionUser.getFtype()){
            //未关注
            stateIv.setImageResource(R.drawable.add);
            stateIv.setBackgroundResource(R.drawable.add_shape);
        }else if(1==optionUser.getFtype()){
            //已关注
            stateIv.setImageResource(R.drawable.attention);
            stateIv.setBackgroundResource(R.drawable.attention_shape);
        }else if(3==optionUser.getFtype()){
            //相互关注
            stateIv.setImageResource(R.drawable.mutualattention);
            stateIv.setBackgroundResource(R.drawable.mutualattention_shape);
        }
    }

    /**
     * Shared by every handler of this adapter; each reply overwrites both right before it calls
     * setGuanzhuState.
     */
    User optionUser;//关注或取消关注的用户
    View optionView;//关注或取消关注的视图
    /**
     * Created on the main thread inside a click listener, so the no-argument Handler constructor
     * binds it to that thread's looper and replies are handled where views may be touched.
     */
    private class MyHandler extends Handler {
        WeakReference<PeopleRvAdapter> mAdapter;
        /**
         * The User and row item view captured at tap time; mView is the row whose button gets
         * restyled.
         */
        User mUser;
        View mView;
        private MyHandler(PeopleRvAdapter adapter) {
            mAdapter = new WeakReference<PeopleRvAdapter>(adapter);
        }
        @Override
        public void handleMessage(Message msg) {
            PeopleRvAdapter adapter = mAdapter.get();
            // setGuanzhuState below updates the user and row this request was sent for.
            adapter.optionUser = mUser;
            adapter.optionView = mView;
            switch(msg.what){
                // Error case: msg.obj is cast to a String message, shown as a toast only when it
                // is non-empty.
                case -1:
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        HGToast.makeText(adapter.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FOLLOWADD: //关注
                    // The reply is a BaseObject whose data, when it is a String, is decoded by
                    // RSAUtil.segDecode into JSON; any other data type is ignored and the row
                    // stays as it was.
                    BaseObject padObject = (BaseObject) msg.obj;
                    if (padObject.getData() instanceof String) {
                        try {
                            //解密数据
                            String dataStr = RSAUtil.segDecode((String)padObject.getData());
                            // Gson reads JSON numbers into an Object-typed map as Double, hence
                            // the Double cast below; for example ftype 1 arrives as 1.0 and
                            // intValue() gives 1.
                            Type type =new TypeToken<Map<String,Object>>() {}.getType();
                            Map<String, Object> allMap = (Map<String, Object>) GsonUtil.fromJson(dataStr, type);

                            int nowType = ((Double)allMap.get("ftype")).intValue();
                            adapter.setGuanzhuState(nowType);
                            // The dialog opens only when isFillInfo is present and true; a missing
                            // key skips it.
                            if(allMap.containsKey("isFillInfo")&&(boolean)allMap.get("isFillInfo")){
                                //未完善信息
                                adapter.showFollowFillInfoDialog();
                            }
                        } catch (Exception e) {
                            // Any exception from decoding, parsing or the casts, including a
                            // missing ftype, ends here and is only logged; if it happens before
                            // setGuanzhuState, the row is left unchanged.
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Handled exactly like FOLLOWADD: the ftype the reply returns, not the kind of
                // request sent, decides the new style.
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
