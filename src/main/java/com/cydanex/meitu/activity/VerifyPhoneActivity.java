/*
 * Runs a phone check by SMS code in one of three modes passed in the launching intent: find
 * password, change password, or unbind and change phone. Two text watchers enable the next button
 * only while both the phone and code fields hold text. Tapping the code label posts the phone
 * number for an SMS, and the reply starts a 60-second countdown on that label. The next button
 * posts the phone and code for the current mode, or opens the password screen directly in
 * change-password mode. Replies come back through a static handler tagged by msg.what; a
 * find-password reply is decrypted for a ckey that setCkey hands on. A follow-up screen returning
 * RESULT_OK under one of the three request codes finishes this activity.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener{
    EditText nameEt;
    EditText checkNumEt;
    TextView checkNumTv;
    Button nextBtn;
    /**
     * Intent extra keys; MOBILE doubles as the request parameter name in checkCode and in the
     * set-mobile call.
     */
    private static final String VERIFYCONTENT = "verify";
    private static final String MOBILE = "mobile";
    TimeCount timer;
    VERIFY verify;
    String mobile;
    /**
     * These three tags are msg.what values that MyHandler uses to tell replies apart; the request
     * codes below share their numbers but are only compared in onActivityResult, so the overlap
     * never mixes them.
     */
    private static final int SMSCODETAG = 1000;
    private static final int FORGOTPASSTAG = 1001;
    private static final int UNBINDPHONETAG = 1002;
    private static final int FINDPASSREQUESTCODE = 1000;
    private static final int CHANGEPASSREQUESTCODE = 1001;
    private static final int CHANGEPHONEREQUESTCODE = 1002;
    MyHandler mHandler;
    public enum VERIFY{FINDPASS,CHANGEPASS,CHANGEPHONE}
    /**
     * Without a mobile extra the phone field stays empty and editable.
     */
    public static void show(Context context,VERIFY verify){
        Intent intent = new Intent(context,VerifyPhoneActivity.class);
        intent.putExtra(VERIFYCONTENT,verify);
        context.startActivity(intent);
    }
    /**
     * With a non-empty mobile extra the phone field is pre-filled and locked, so the user can only
     * enter the code.
     */
    public static void show(Context context,VERIFY verify,String mobile){
        Intent intent = new Intent(context,VerifyPhoneActivity.class);
        intent.putExtra(VERIFYCONTENT,verify);
        intent.putExtra(MOBILE,mobile);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyphone);
        verify = (VERIFY) getIntent().getSerializableExtra(VERIFYCONTENT);
        // Only a non-empty extra is stored, so mobile stays null otherwise and initViews leaves
        // the field editable.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(MOBILE))) mobile = getIntent().getStringExtra(MOBILE);
        switch (verify){
            case FINDPASS:
                setTitle("找回密码");
                break;
            case CHANGEPASS:
                setTitle("修改密码");
                break;
            case CHANGEPHONE:
                setTitle("解绑手机号");
        }
        // A single 60-second timer ticking once per second; each successful SMS reply calls start
        // on it again.
        timer = new TimeCount(60*1000,1000);
        // Created before initViews and addListener, so the handler exists before any click can
        // send a request.
        mHandler = new MyHandler(this);
        initViews();
        addListener();
    }
    protected void initViews(){
        nameEt = findViewById(R.id.et_name);
        if (!TextUtils.isEmpty(mobile)){
            nameEt.setText(mobile);
            nameEt.setEnabled(false);
        }
        checkNumEt = findViewById(R.id.et_checknum);
        checkNumTv = findViewById(R.id.tv_checknum);
        nextBtn = findViewById(R.id.btn_next);
    }
    protected void addListener(){
        checkNumTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Both watchers apply the same rule, so the button state is right whichever field is
        // edited last; nothing changes it until text is edited.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example a typed phone number with an empty code field gives a disabled
                // button.
                if (checkNumEt.getText() == null || checkNumEt.getText().toString().length() <= 0
                        || s == null || s.toString().length() <= 0){
                    nextBtn.setEnabled(false);
                }else {
                    nextBtn.setEnabled(true);
                }
            }
        });
        checkNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameEt.getText() == null || nameEt.getText().toString().length() <= 0
                        || s == null || s.toString().length() <= 0){
                    nextBtn.setEnabled(false);
                }else {
                    nextBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_checknum:
                checkCode();
                break;
            case R.id.btn_next:
                // A fresh map per tap, so parameters from an earlier tap or another mode never
                // leak in.
                Map<String,String> nextParams = new HashMap<>();
                switch (verify){
                    case FINDPASS:
                        if (TextUtils.isEmpty(nameEt.getText().toString())){
                            HGToast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(checkNumEt.getText().toString())){
                            HGToast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                        }else {
                            nextParams.put("account",nameEt.getText().toString());
                            nextParams.put("code",checkNumEt.getText().toString());
                            // The reply arrives in MyHandler under FORGOTPASSTAG, where the ckey
                            // is extracted.
                            new OKHttpUtils("site/forgot-password",FORGOTPASSTAG,nextParams).postRequest(mHandler);
                        }
                        break;
                    case CHANGEPASS:
                        setTitle("修改密码");
                        // Change-password mode sends neither the phone nor the code and goes
                        // straight to the password screen.
                        ChangePasswordActivity.show(this,CHANGEPASSREQUESTCODE);
                        break;
                    case CHANGEPHONE://解绑并更换
                        if (TextUtils.isEmpty(nameEt.getText().toString())){
                            HGToast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(checkNumEt.getText().toString())){
                            HGToast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                        }else {
                            nextParams.put(MOBILE,nameEt.getText().toString());
                            nextParams.put("mobile_code",checkNumEt.getText().toString());
                            // The reply under UNBINDPHONETAG opens ChangePhoneActivity; the reply
                            // body is not read.
                            new OKHttpUtils("set/set-mobile",UNBINDPHONETAG,nextParams).postRequest(mHandler);
                        }
                        break;
                }
                break;
        }
    }
    /**
     * Only the phone field is checked here; the countdown starts on the SMSCODETAG reply rather
     * than at the tap, so the label stays tappable until that reply arrives.
     */
    protected void checkCode(){
        Map<String,String> codeParams = new HashMap<>();
        if (TextUtils.isEmpty(nameEt.getText().toString())){
            HGToast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }else {
            codeParams.put(MOBILE,nameEt.getText().toString());
            new OKHttpUtils("site/sms-code",SMSCODETAG,codeParams).postRequest(mHandler);
        }
    }
    /**
     * Static with a weak reference so a pending reply does not hold the activity; if it has been
     * collected the message is dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<VerifyPhoneActivity> mActivity;
        private MyHandler(VerifyPhoneActivity activity){
            mActivity = new WeakReference<VerifyPhoneActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            VerifyPhoneActivity activity = mActivity.get();
            if (activity == null) return;
            Map<String,String> decodeParams;
            switch (msg.what){
                case SMSCODETAG://获取验证码
                    // CountDownTimer.start runs the full 60 seconds again from the beginning each
                    // time.
                    activity.timer.start();
                    break;
                case FORGOTPASSTAG:
                    BaseObject forgotPassMap = (BaseObject)msg.obj;
                    // Only String data is decrypted; any other data type leaves the user on this
                    // screen.
                    if (forgotPassMap.getData() instanceof String){
                        try {
                            // The data is decrypted with RSAUtil.segDecode, parsed as a JSON
                            // string map, and its ckey is passed to setCkey; any exception is only
                            // logged.
                            decodeParams = GsonUtil.fromJson(RSAUtil.segDecode((String)forgotPassMap.getData()), new TypeToken<HashMap<String, String>>(){}.getType());
                            activity.setCkey(decodeParams.get("ckey"));
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                        }

                    }
                    break;
                case UNBINDPHONETAG:
                    ChangePhoneActivity.show(activity,CHANGEPHONEREQUESTCODE);
                    break;
                // A -1 message carries a String in obj, which is shown only when non-empty.
                case -1:
                    if (!TextUtils.isEmpty((String)msg.obj)){
                    HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                }
                    break;
            }
        }
    }
    /**
     * Non-static so it can reach checkNumTv; the label is disabled while counting, e.g. 45300 ms
     * left gives 45300/1000 = 45 and shows 45S.
     */
    private class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            checkNumTv.setEnabled(false);
            checkNumTv.setText(millisUntilFinished/1000+"S");

        }

        @Override
        public void onFinish() {
            // Re-enables the label and restores its prompt text once the 60 seconds run out.
            checkNumTv.setEnabled(true);
            checkNumTv.setText("获取验证码");

        }
    }
    /**
     * Reached only from the FORGOTPASSTAG reply; only the find-password branch passes ckey on, the
     * other two branches ignore it.
     */
    protected void setCkey(String ckey){
        switch (verify) {
            case FINDPASS:
                FindPasswordActivity.show(this,FINDPASSREQUESTCODE,ckey);
                break;
            case CHANGEPASS:
                ChangePasswordActivity.show(this,CHANGEPASSREQUESTCODE);
                break;
            case CHANGEPHONE:
                ChangePhoneActivity.show(this,CHANGEPHONEREQUESTCODE);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a non-OK result keeps this screen open so the user can retry.
        if ((requestCode == FINDPASSREQUESTCODE || requestCode == CHANGEPASSREQUESTCODE || requestCode == CHANGEPHONEREQUESTCODE) && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no tick touches the label after the activity is destroyed.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
