/*
 * Lets the user set a password. The confirm button is enabled only while the field holds text, and
 * a click posts that text to the server. MyHandler shows a toast and closes the screen on success;
 * on failure it shows the error text. The state label switches the field between masked and
 * visible input.
 */
package com.cydanex.meitu.activity;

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

public class SettingPassActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Tag returned as msg.what on success. It must differ from -1, which MyHandler treats as
	 * failure.
	 */
	private   final static int   CHANGEWORDTAG =     1000;

	EditText passEt;

	TextView stateTv;

	Button confirmBtn;

	MyHandler mHandler;

	public static void show(Context context) {
		Intent intent = new Intent(context, SettingPassActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingpass);
		setTitle("设置密码");
		mHandler = new MyHandler(this);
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
		// Unselected means the password is masked, matching the password input type set when the
		// label is clicked.
		stateTv.setSelected(false);
		confirmBtn.setOnClickListener(this);
		passEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any character, spaces included, enables the button; clearing the field disables
				// it again.
				if(s != null && s.toString().length() > 0){
					confirmBtn.setEnabled(true);
				}else {
					confirmBtn.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.tv_state:{
			   // Selected means the text is visible, so this click masks it again and resets the
			   // label to 显示.
			   if (stateTv.isSelected()){
			   	   //显示
                   stateTv.setText("显示");
                   stateTv.setSelected(false);
                   //隐藏密码
				   passEt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
				   Editable etable = passEt.getText();
				   // Changing the input type can move the cursor, so it is put back at the end of
				   // the text.
				   passEt.setSelection(etable.length());
               }else {
				   //隐藏
				   stateTv.setText("隐藏");
				   stateTv.setSelected(true);
				   //显示密码
				   passEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				   Editable etable = passEt.getText();
				   passEt.setSelection(etable.length());
			   }
			}
			break;
			case R.id.btn_confirm:{
				Map<String,String> map = new HashMap<>();
				map.put("password",passEt.getText().toString());
				// The screen has only one field, so the same text fills both the password and the
				// repeat parameter.
				map.put("password_repeat",passEt.getText().toString());
				new OKHttpUtils("set/password", CHANGEWORDTAG, map).postRequest(mHandler);
			}
			break;
		}
	}

	private static class MyHandler extends Handler {
		WeakReference<SettingPassActivity> mActivity;

		private MyHandler(SettingPassActivity activity) {
			this.mActivity = new WeakReference<>((activity));
		}

		@Override
		public void handleMessage(Message msg) {
			SettingPassActivity activity = mActivity.get();
			switch (msg.what) {
				case -1:
					String failContent = (String) msg.obj;
					if (!TextUtils.isEmpty(failContent)) {
						HGToast.makeText(activity, failContent, Toast.LENGTH_SHORT).show();
					}
					break;
				// Any reply with this tag is taken as success: a toast shows and the screen
				// closes.
				case CHANGEWORDTAG: {
					HGToast.makeText(activity, "密码设置成功", Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				break;
				default:
					break;
			}
		}
	}
}
