/*
 * Lets the user set a new password using a key handed in by show(), then reports success back to
 * the caller. show() starts this screen for a result, and onCreate keeps the key in cKey and
 * creates the handler before the views are wired. Typing enables the confirm button, the state
 * label toggles whether the password is visible, and confirm posts the key and password to
 * "site/reset-password", with the reply going to mHandler. A reply tagged RESETPASSTAG sets
 * RESULT_OK and finishes; a -1 reply shows its message.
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

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tag handed to OKHttpUtils; MyHandler compares msg.what against it to spot the
     * success reply.
     */
    private static final int RESETPASSTAG = 1000;

    EditText passEt;
    Button confirmBtn;
    TextView stateTv;

    private static final String KEY = "key";
    String cKey;
    /**
     * The context is cast to Activity for startActivityForResult, so it must be one; requestCode
     * comes back in the caller's onActivityResult.
     */
    public static void show(Context context, int requestCode, String key) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra(KEY, key);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    MyHandler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpass);
        cKey = getIntent().getStringExtra(KEY);
        // Created before the listeners are attached, so a confirm click always has a handler to
        // post to.
        mHandler = new MyHandler(this);
        setTitle("找回密码");
        initViews();
        addListener();
    }

    protected void initViews() {
        passEt = findViewById(R.id.et_password);
        stateTv = findViewById(R.id.tv_state);
        confirmBtn = findViewById(R.id.btn_confirm);
    }

    protected void addListener() {
        stateTv.setOnClickListener(this);
        // Unselected means the password is hidden; onClick reads this selected state as the toggle
        // flag.
        stateTv.setSelected(false);
        confirmBtn.setOnClickListener(this);
        passEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only while the field holds at least one character, so an
                // empty password is never sent from here.
                if (editable != null && editable.toString().length() > 0) {
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                Map<String, String> params = new HashMap<>();
                // The same text is sent as both password and password_repeat because the screen
                // has only one field.
                params.put("ckey", cKey);
                params.put("password", passEt.getText().toString());
                params.put("password_repeat", passEt.getText().toString());
                new OKHttpUtils("site/reset-password", RESETPASSTAG, params).postRequest(mHandler);
                break;
            case R.id.tv_state:
                // Selected means the password is shown, so this branch hides it again and relabels
                // the control as "显示".
                if (stateTv.isSelected()) {
                    stateTv.setText("显示");
                    stateTv.setSelected(false);
                    passEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etstrs = passEt.getText();
                    // Moves the cursor back to the end after the input type change, so the user
                    // keeps typing where they left off.
                    passEt.setSelection(etstrs.length());
                } else {
                    stateTv.setText("隐藏");
                    stateTv.setSelected(true);
                    passEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = passEt.getText();
                    passEt.setSelection(etable.length());
                }
                break;
        }
    }

    /**
     * Static with a weak reference, so a pending reply does not keep a finished activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<FindPasswordActivity> mActivity;

        private MyHandler(FindPasswordActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage( Message msg) {
            FindPasswordActivity activity = mActivity.get();
            // A reply that arrives after the activity has been collected is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // An error reply carries its text in obj; a null or empty text shows no toast.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case RESETPASSTAG:
                    HGToast.makeText(activity, "密码重置成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the caller's onActivityResult that the reset went through.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    break;
            }
        }
    }
}
