/*
 * Changes the password. The confirm button is enabled only while both the old-password and
 * new-password fields hold text, and pressing it posts them to set/password. MyHandler receives
 * the reply: on the success code it shows a toast, sets RESULT_OK and finishes, so the caller that
 * used startActivityForResult can react; on -1 it shows the server's message. A text toggle
 * switches the new-password field between masked and visible.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText oldPassEt, passEt;
    TextView stateTv;
    Button confirmBtn;

    MyHandler mHandler;

    /**
     * The context must be an Activity because of the cast; requestCode comes back to it with the
     * result.
     */
    public static void show(Context context, int requestCode) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        setTitle("修改密码");
        mHandler = new MyHandler(this);
        initViews();
        addListener();
    }

    protected void initViews() {
        oldPassEt = findViewById(R.id.et_oldpass);
        passEt = findViewById(R.id.et_password);
        stateTv = findViewById(R.id.tv_state);
        confirmBtn = findViewById(R.id.btn_confirm);
    }

    protected void addListener() {
        stateTv.setOnClickListener(this);
        // Starts unselected. The selected flag tracks whether the new password is currently shown
        // in plain text.
        stateTv.setSelected(false);
        confirmBtn.setOnClickListener(this);

        // Both watchers apply the same rule from either side: the button is enabled only when this
        // field and the other one each hold at least one character.
        oldPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passEt.getText() == null || passEt.getText().toString().length() <= 0 || s == null || s.toString().length() <= 0) {
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setEnabled(true);
                }
            }
        });

        passEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldPassEt.getText() == null || oldPassEt.getText().toString().length() <= 0 || s == null || s.toString().length() <= 0) {
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_state:
                // Each tap flips the input type and the selected flag together, so the label
                // always offers the opposite of the current state.
                if (stateTv.isSelected()) {
                    stateTv.setText("显示");
                    stateTv.setSelected(false);
                    passEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable pwdText = passEt.getText(); //获取EditText的文字
                    // Puts the cursor after the last character so typing carries on at the end
                    // after the input type changes.
                    passEt.setSelection(pwdText.length());
                } else {
                    stateTv.setText("隐藏");
                    stateTv.setSelected(true);
                    passEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable pwdText = passEt.getText(); //获取EditText的文字
                    passEt.setSelection(pwdText.length());
                }
                break;
            case R.id.btn_confirm:
                // There is no check here; the button's enabled state is the only guard that both
                // fields are non-empty.
                Map<String, String> params = new HashMap<>();
                params.put("old_password", oldPassEt.getText().toString());
                params.put("password", passEt.getText().toString());
                // password_repeat carries the same new value, since the screen has only one
                // new-password field.
                params.put("password_repeat", passEt.getText().toString());
                OKHttpUtils mOKHttpUtils = new OKHttpUtils("set/password", CHANGEWORDTAG, params);
                mOKHttpUtils.postRequest(mHandler);
                break;
        }
    }

    /**
     * The what code that tags the set/password reply for MyHandler.
     */
    private static final int CHANGEWORDTAG = 1000;

    /**
     * Static with a weak reference; once the activity has been collected, every message is
     * dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ChangePasswordActivity> mActivity;

        private MyHandler(ChangePasswordActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChangePasswordActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case CHANGEWORDTAG:
                    // Success code: finishing with RESULT_OK tells the caller the change went
                    // through.
                    HGToast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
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
}
