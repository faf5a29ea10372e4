/*
 * Changes the account's phone number in two steps: ask for an SMS code for the entered number,
 * then send the number and code to set/set-mobile. MyHandler receives both replies, keyed by
 * SMSCODETAG and BINDPHONETAG. A code reply starts a 60-second TimeCount that disables the resend
 * link and shows the seconds left; a bind reply returns RESULT_OK to the caller and finishes. The
 * confirm button is enabled only while both fields hold text, and on failure code -1 the server's
 * message is shown.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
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

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.OKHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * nameEt's text is sent as the mobile parameter and checkNumEt's text as mobile_code.
     */
    EditText nameEt, checkNumEt;
    TextView checkNumTv;
    Button confirmBtn;

    MyHandler mHandler;

    /**
     * The context must be an Activity because of the cast; requestCode comes back to it with the
     * result.
     */
    public static void show(Context context, int requestCode){
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephone);
        setTitle("更换手机号");
        // 60000 ms in all with a tick every 1000 ms. Integer division drops the remainder, so
        // 59400 ms left shows as 59S.
        timer = new TimeCount(60000, 1000);
        mHandler = new MyHandler(this);
        initViews();
        addListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so no later tick touches the views after the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    protected void initViews(){
        nameEt = findViewById(R.id.et_name);
        checkNumEt = findViewById(R.id.et_checknum);
        checkNumTv = findViewById(R.id.tv_checknum);
        confirmBtn = findViewById(R.id.btn_confirm);
    }

    protected void addListener(){
        checkNumTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Both watchers apply the same rule: confirm is enabled only while the number and the code
        // each hold at least one character.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkNumEt.getText() == null || checkNumEt.getText().toString().length() <= 0 || s == null || s.toString().length() <= 0) {
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setEnabled(true);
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
                if (nameEt.getText() == null || nameEt.getText().toString().length() <= 0 || s == null || s.toString().length() <= 0) {
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_checknum:
                checkCode();
                break;
            case R.id.btn_confirm:
                Map<String, String> params = new HashMap<>();
                // Checks the fields again and names the first empty one, the number before the
                // code; only when both are filled is the request sent.
                if(TextUtils.isEmpty(nameEt.getText().toString())){
                    HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(checkNumEt.getText().toString())){
                    HGToast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }else{
                    params.put("mobile", nameEt.getText().toString());
                    params.put("mobile_code", checkNumEt.getText().toString());
                    OKHttpUtils mOKHttpUtils = new OKHttpUtils("set/set-mobile", BINDPHONETAG, params);
                    mOKHttpUtils.postRequest(mHandler);
                }
                break;
        }
    }

    /**
     * The what codes that tell the SMS-code reply apart from the bind reply in MyHandler.
     */
    private static final int SMSCODETAG = 1000;
    private static final int BINDPHONETAG = 1001;

    /**
     * Sends only the number. The countdown starts when the success reply arrives, not on the tap,
     * so a failed request leaves the link enabled.
     */
    protected void checkCode(){
        Map<String, String> params = new HashMap<>();
        if(TextUtils.isEmpty(nameEt.getText().toString())){
            HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }else {
            params.put("mobile", nameEt.getText().toString());
            OKHttpUtils mOKHttpUtils = new OKHttpUtils("site/sms-code", SMSCODETAG, params);
            mOKHttpUtils.postRequest(mHandler);
        }
    }

    /**
     * Static with a weak reference; once the activity has been collected, every message is
     * dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<ChangePhoneActivity> mActivity;

        private MyHandler(ChangePhoneActivity mActivity){
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChangePhoneActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case SMSCODETAG:
                    // Starting the timer here keeps the link disabled for 60 s, counted from the
                    // server's reply.
                    activity.timer.start();
                    break;
                case BINDPHONETAG:
                    // Finishing with RESULT_OK tells the caller the number was changed.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    break;
                case -1:
                    String failedMessage = (String) msg.obj;
                    if (!TextUtils.isEmpty(failedMessage)) {
                        HGToast.makeText(activity, failedMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    TimeCount timer;
    /**
     * An inner class, so its callbacks can reach checkNumTv directly.
     */
    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so no new code can be requested while the count runs.
            checkNumTv.setEnabled(false);
            checkNumTv.setText(millisUntilFinished / 1000 + "S");
        }

        @Override
        public void onFinish() {
            // Enabled again with its original label once the 60 s have run out.
            checkNumTv.setEnabled(true);
            checkNumTv.setText("获取验证码");
        }
    }
}
