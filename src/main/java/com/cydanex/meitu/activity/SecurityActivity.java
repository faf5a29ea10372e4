/*
 * Shows the account-security screen. On every resume it posts two requests whose replies reach
 * MyHandler, which decodes each payload and calls setMobile or setPassState to store the value and
 * relabel the row. The phone and password rows act only once their label has text, and then read
 * those stored fields to pick the next screen. The cancel-account and recommendation rows each
 * open a dialog whose one button opens the dialer with the support number. A page-finish receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.cydanex.meitu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.receiver.FinishPageReceiver;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.OnMultiClickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SecurityActivity extends BaseActivity {

	/**
	 * Tag for the mobile lookup. It comes back as msg.what in MyHandler, so it must differ from
	 * USERACTIVETAG and from -1, which marks failure.
	 */
	private   final static int   BINDPHONETAG   =	  1000;

	private   final static int   USERACTIVETAG =     1001;

	//手机
	String mobile;

	//密码状态(1:已设置，2:未设置，3:被禁用)
	int passState;

	//手机布局
	private RelativeLayout phoneLayout;

	//密码布局
	private RelativeLayout changePassLayout;

	//注销账户布局
	private RelativeLayout cancelAccountLayout;


	//手机状态
	private TextView phoneStateTv;

	//密码状态
	private TextView passStateTv;

	/**
	 * Row for turning off recommendations; its click only shows a dialog pointing to support.
	 */
	LinearLayout layoutOffPush;

	/**
	 * Must be created before onResume runs, because both request methods pass it as the reply
	 * target.
	 */
	MyHandler mHandler;

	public static void show(Context context) {
		Intent intent = new Intent(context, SecurityActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		setTitle("账户安全");
		mHandler = new MyHandler(this);
		// The same mReceiver instance is unregistered in onDestroy, so the field must not be
		// replaced while the activity lives.
		registerReceiver(mReceiver, new IntentFilter("com.cydanex.meitu.action_page_finish"));
		initViews();
		addListener();
	}

	protected void initViews() {
		phoneLayout = findViewById(R.id.layout_bindPhone);
		changePassLayout = findViewById(R.id.layout_changePass);
		cancelAccountLayout = findViewById(R.id.layout_cancel_account);
		phoneStateTv = findViewById(R.id.tv_phoneState);
		passStateTv = findViewById(R.id.tv_passState);
		layoutOffPush = findViewById(R.id.layout_off_push);
	}

	protected void addListener() {

		phoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-empty label text means setMobile has already run. An empty mobile leads to
				// binding; otherwise the current number is verified before it is changed.
				if(!TextUtils.isEmpty(phoneStateTv.getText())) {
					if (TextUtils.isEmpty(mobile)) {
						BindPhoneActivity.show(SecurityActivity.this);
					} else {
						VerifyPhoneActivity.show(SecurityActivity.this, VerifyPhoneActivity.VERIFY.CHANGEPHONE, mobile);
					}
				}
			}
		});

		changePassLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(passStateTv.getText())) {
					// Only states 2 (not set) and 1 (set) navigate. State 3 (disabled) and any
					// other value make the click do nothing.
					if (2 == passState) {
						SettingPassActivity.show(SecurityActivity.this);
					} else if (1 == passState) {
						ChangePasswordActivity.show(SecurityActivity.this, 1000);
					}
				}
			}
		});

		cancelAccountLayout.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(SecurityActivity.this, R.style.Theme_AppCompat_DayNight_Dialog);
				builder.setTitle("提示");
				builder.setMessage("账号注销后将删除您的所有账户信息和业务信息，请慎重选择考虑。为了避免误操作，请联系客服帮您完成注销。\n联系电话：010-5550100");

				// The dialog is dismissed first. ACTION_DIAL only fills the number into the dialer
				// and does not place the call.
				builder.setNegativeButton("联系客服", (dialog, which) -> {
				    dialog.dismiss();
				    Intent intentPhone = new Intent(Intent.ACTION_DIAL);
				    Uri dataPhone = Uri.parse("tel:010-5550100");
				    intentPhone.setData(dataPhone);
				    startActivity(intentPhone);
				});
				builder.show();
			}
		});

		// Same flow as the cancel-account row: only a dialog whose button opens the dialer.
		layoutOffPush.setOnClickListener(view -> {

			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);
			builder.setTitle("提示");
			builder.setMessage("推荐服务关闭后将不再向您提供推荐信息服务，请慎重选择。为了避免误操作，请联系在线客服帮您完成关闭。\n联系电话：010-5550100");

			builder.setNegativeButton("联系客服", (dialog, which) -> {
				dialog.dismiss();
				Intent intentPhone = new Intent(Intent.ACTION_DIAL);
				Uri dataPhone = Uri.parse("tel:010-5550100");
				intentPhone.setData(dataPhone);
				startActivity(intentPhone);
			});
			builder.show();

		});
	}


	protected void getBindPhone()  {
		new OKHttpUtils(  "set/get-mobile",   BINDPHONETAG).postRequest(mHandler);
	}

	protected void getUserActiveState()   {
		new OKHttpUtils(  "set/get-user-active", USERACTIVETAG).postRequest(mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lookups run on every resume, so the labels refresh after the user returns from the
		// bind, verify or password screens.
		getBindPhone();
		getUserActiveState();
	}

	protected void setMobile(String str) {
		this.mobile = str;
		// Null and "" both give the bind label; any other value gives the change label.
		if(TextUtils.isEmpty(mobile)) {
			phoneStateTv.setText("去绑定");
		}else {
			phoneStateTv.setText("去更换");
		}
	}

	protected void setPassState(int state) {
		this.passState = state;
		// A value other than 1, 2 or 3 stores passState but leaves the previous label text
		// unchanged.
		if(2 == passState) {
			passStateTv.setText("去设置");
		}else if(1 == passState) {
			passStateTv.setText("去修改");
		}else if(3 == passState) {
			passStateTv.setText("被禁用");
		}
	}

	@Override
	protected void onDestroy() {
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * The field initializer runs during construction, before onCreate, so the receiver exists by
	 * the time it is registered.
	 */
	private FinishPageReceiver mReceiver = new FinishPageReceiver(this);

	/**
	 * Static, and holds the activity only through a WeakReference, so a pending reply does not
	 * keep the activity reachable.
	 */
	private static class MyHandler extends Handler{
		WeakReference<SecurityActivity> mActivity;

		private MyHandler(SecurityActivity activity) {
			this.mActivity = new WeakReference<>((activity));
		}

		@Override
		public void handleMessage(Message msg) {
			SecurityActivity activity = mActivity.get();
			switch (msg.what) {

				// A failure message carries an error string in obj. An empty or null string shows
				// no toast.
				case -1:
					String failContent = (String) msg.obj;
					if (!TextUtils.isEmpty(failContent)) {
						HGToast.makeText(activity, failContent, Toast.LENGTH_SHORT).show();
					}
					break;

				case BINDPHONETAG: {
					BaseObject baseObject = (BaseObject) msg.obj;
					Object data = baseObject.getData();
					if(data instanceof String){
						try {
							String base64 = (String)data;
							// The string payload goes through RSAUtil.segDecode and is then parsed
							// as a JSON string map. Any exception, including a failed parse, is
							// only logged, and the label keeps its old text.
							String decode  = RSAUtil.segDecode(base64);
							Map<String, String> map = GsonUtil.fromJson(decode, new TypeToken<HashMap<String, String>>() {}.getType());
							String mobile = map.get("mobile");
							activity.setMobile(mobile);
						}catch (Exception e){
							MyLog.e("解密失败",e.getMessage());
						}
					}
				}
				break;

				case USERACTIVETAG: {
					BaseObject baseObject = (BaseObject) msg.obj;
					Object data = baseObject.getData();
					if(data instanceof String){
						try {
							String base64 = (String)data;
							String decode  = RSAUtil.segDecode(base64);
							// JSON numbers are read as Double here. For example, {"active":2}
							// gives 2.0, then intValue gives 2, which sets the label to 去设置. A
							// missing key makes intValue throw, and the catch below handles it.
							Map<String, Double> map = GsonUtil.fromJson(decode, new TypeToken<HashMap<String, Double>>() {}.getType());
							int active = map.get("active").intValue();
							activity.setPassState(active);
						}catch (Exception e){
							MyLog.e("解密失败",e.getMessage());
						}
					}
				}
				break;
				default:
					break;
			}
		}
	}
}
