/*
 * Binds a phone number: the user enters a number, requests an SMS code, then submits the number
 * and the code. Both requests go through OKHttpUtils with mHandler as the target. The handler
 * switches on the message's what value: it shows the text for -1, starts the resend countdown for
 * the code request, and finishes the screen when binding succeeds.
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

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.OKHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These tags mark each request so the handler can tell the two replies apart.
     */
    private static final int SMSCODETAG = 1000;
    private static final int BINDPHONETAG = 1001;
    EditText nameEt;
    EditText checkNumEt;
    TextView checkNumTv;
    Button confirmBtn;
    MyHandler mHandler;

    public static void show(Context context) {
        context.startActivity(new Intent(context, BindPhoneActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        setTitle("手机绑定");
        // Runs 60000 ms with a tick every 1000 ms, so the code link counts down from about 60
        // seconds. It is created here but only started when the code request succeeds.
        timer = new TimeCount(60000, 1000);
        mHandler = new MyHandler(this);
        initViews();
        addListener();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching checkNumTv after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    protected void initViews() {
        nameEt = findViewById(R.id.et_name);
        checkNumEt = findViewById(R.id.et_checknum);
        checkNumTv = findViewById(R.id.tv_checknum);
        confirmBtn = findViewById(R.id.btn_confirm);
    }

    protected void addListener() {
        checkNumTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only while both fields hold text, and the watcher on
                // checkNumEt below does the mirror check. For example, with the number filled and
                // the code empty the button is disabled, and typing one code digit enables it.
                if (checkNumEt.getText() != null && checkNumEt.getText().toString().length() > 0 && s != null && s
                        .toString()
                        .length() > 0)
                    confirmBtn.setEnabled(true);
                else confirmBtn.setEnabled(false);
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
                if (nameEt.getText() != null && nameEt.getText().toString().length() > 0 && s != null && s
                        .toString()
                        .length() > 0)
                    confirmBtn.setEnabled(true);
                else confirmBtn.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checknum:
                checkCode();
                break;
            case R.id.btn_confirm:
                Map<String, String> map = new HashMap<>();
                // The check is repeated on click, and a toast names the empty field instead of
                // sending the request.
                if (TextUtils.isEmpty(nameEt.getText().toString())) {
                    HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(checkNumEt.getText().toString())) {
                    HGToast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    map.put("mobile", nameEt.getText().toString());
                    map.put("mobile_code", checkNumEt.getText().toString());
                    new OKHttpUtils("set/set-mobile", BINDPHONETAG, map).postRequest(mHandler);
                }
                break;
        }
    }

    /**
     * Only the phone number is needed. The countdown is not started here but when SMSCODETAG
     * arrives, so a failed request leaves the link clickable.
     */
    protected void checkCode() {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            HGToast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            map.put("mobile", nameEt.getText().toString());
            new OKHttpUtils("site/sms-code", SMSCODETAG, map).postRequest(mHandler);
        }
    }

    TimeCount timer;

    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {//计时过程显示
            checkNumTv.setEnabled(false);
            // Integer division drops the fraction, so 45300 ms left shows "45S".
            checkNumTv.setText(l / 1000 + "S");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enabling the link lets a new code be requested once the countdown ends.
            checkNumTv.setEnabled(true);
            checkNumTv.setText("获取验证码");
        }
    }


    /**
     * The handler is static and holds the activity only weakly, so queued replies do not keep a
     * closed screen alive. A cleared reference makes handleMessage return without acting.
     */
    private static class MyHandler extends Handler {
        WeakReference<BindPhoneActivity> mActivity;

        private MyHandler(BindPhoneActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BindPhoneActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // For -1, obj is read as a String, and empty or null text shows nothing.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SMSCODETAG:
                    // Starting the countdown here blocks repeat code requests for 60 seconds, but
                    // only after the request succeeded.
                    activity.timer.start();
                    break;
                case BINDPHONETAG:
                    activity.finish();
                    break;
            }
        }
    }
}
