/*
 * Shows another user's profile read-only. show passes the user id as an intent extra, and onCreate
 * posts it to the user/info endpoint. The handler decodes the reply, reads the user object under
 * the user key, and fills five text views through setUser. Failures show the server's message only
 * when one is given.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看他人资料
 */

public class OtherPeopleInfoActivity extends BaseActivity {
    private static final int LOADUSERDATA=1000;//获取用户数据
    /**
     * This extra key is written by show and read back in onCreate; the id is sent unchanged as the
     * id field of the request.
     */
    private static final String UID="userid";//用户id key值

    TextView nickNameTv;
    TextView authenticationTv;
    TextView cityTv;
    TextView positionTv;
    TextView descTv;

    User mUser;
    String userId;
    Handler mHandler;

    public static void show(Context context,String id){
        Intent intent=new Intent(context,OtherPeopleInfoActivity.class);
        intent.putExtra(UID,id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherpeopleinfo);
        setTitle("个人资料");
        // The user id must be read before loadUserData runs, since the request body is built from
        // it.
        userId=getIntent().getStringExtra(UID);
        mHandler=new MyHandler(this);
        initViews();
        loadUserData();
    }
    protected void initViews(){
        nickNameTv=findViewById(R.id.tv_nickName);
        authenticationTv=findViewById(R.id.tv_authentication);
        cityTv=findViewById(R.id.tv_city);
        positionTv=findViewById(R.id.tv_position);
        descTv=findViewById(R.id.tv_desc);
    }

    protected void loadUserData(){
        Map<String ,String> body=new HashMap<>();
        body.put("id",userId);
        // LOADUSERDATA becomes the message code of the reply, which is how the handler tells it
        // apart from -1 failures.
        OKHttpUtils httpUtils=new OKHttpUtils("user/info",LOADUSERDATA,body);
        httpUtils.postRequest(mHandler);
    }
    protected void setUser(User user){
        mUser=user;
        nickNameTv.setText(mUser.getNickname());
        // Only the exact string 0 means not verified; any other value, including null, shows
        // verified.
        if("0".equals(user.getAuthentication())){
            authenticationTv.setText("未认证");
        }else {
            authenticationTv.setText("已认证");
        }
        cityTv.setText(mUser.getLocation_address());
        positionTv.setText(mUser.getOccupation_name());
        descTv.setText(mUser.getDescription());
    }

    //更新界面所用
    private class MyHandler extends Handler {
        WeakReference<OtherPeopleInfoActivity> mActivity;

        private MyHandler(OtherPeopleInfoActivity activity){
            mActivity=new WeakReference<OtherPeopleInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherPeopleInfoActivity activity=mActivity.get();
            BaseObject responseMessage;
            switch (msg.what){

                case -1://加载数据失败
                    // The failure message is shown as a toast only when the server sent non-empty
                    // text.
                    if(!TextUtils.isEmpty((String)msg.obj)){
                        HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADUSERDATA:
                    responseMessage=(BaseObject)msg.obj;
                    // Replies whose data is not a string are ignored. A decode or parse failure is
                    // only logged, so the fields keep their layout defaults.
                    if (responseMessage.getData() instanceof String){
                        try {
                            // The decoded JSON is parsed as an object of User values, and the one
                            // under user is shown.
                            Map<String,User> map= GsonUtil.fromJson(RSAUtil.segDecode((String) responseMessage.getData()),new TypeToken<Map<String,User>>(){}.getType());
                            activity.setUser(map.get("user"));
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
            }
        }
    }
}
