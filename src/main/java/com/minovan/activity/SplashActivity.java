/*
 * Launch screen that decides where the app goes first. With no network it waits two seconds and
 * opens NetExceptionActivity. A VIEW intent with a uri opens WebViewActivity on the uri's "url"
 * query parameter. Otherwise it asks "getversion" for the current release. A version differing
 * from the installed one shows an upgrade dialog; a match fetches "getsp" and, after that request
 * finishes, waits two seconds and opens MainActivity with the reply and the Wi-Fi state.
 */
package com.minovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.base.bo.VersionItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SplashActivity extends Activity {

	// 启动页显示时长（毫秒）
	public static final long SPLASH_DISPLAY_LENGHT = 2000;

	/**
	 * Reply of "getsp", read in onFinish. It stays null if onSuccess never ran, and that null is
	 * still passed to MainActivity.
	 */
	String resContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		Log.LOG = true;
		Boolean isNetConnected = PublicTools.isNetworkConnected(this);
		// Made final so the delayed MainActivity launch can report the Wi-Fi state measured at
		// startup.
		final Boolean isWifiConnected=PublicTools.isWifiConnected(this);
		if (isNetConnected) {
			Intent urlIntent = this.getIntent();
			String action = urlIntent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {//外部url跳转至文章
				Uri uri = urlIntent.getData();
				// With a null uri nothing is started and the splash stays open.
				if (uri != null) {
					String url = uri.getQueryParameter("url");
						Intent intent = new Intent(this, WebViewActivity.class);
						Bundle b = new Bundle();
						b.putString("url", url);
						b.putBoolean("isFromMain", false);
						intent.putExtras(b);
						this.startActivity(intent);
						this.finish();
				}
			} else {
				WebTask versionTask=new WebTask(this, "getversion",
						new OnReturnListener() {
							@Override
							public void onSuccess(Object result) {
								String res = (String) result;
								final VersionItem version=new Gson().fromJson(res, new TypeToken<VersionItem>() {
								}.getType());
								String nowVer=PublicTools.getAppVersion(SplashActivity.this);
								// Any difference between the two version strings counts as an
								// update, not only a newer version.
								if(!nowVer.equals(version.getAndroid().getVer())){
									new AlertDialog.Builder(SplashActivity.this).setTitle("提示")
									.setMessage("存在新版本，点击确定升级")
									.setPositiveButton("确定", 
										new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 点确定按钮时打开新版本的下载地址
											Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(version.getAndroid().getUrl()));  
											SplashActivity.this.startActivity(intent); 
											// The splash closes after opening the download link,
											// so the main screen is never reached on this path.
											SplashActivity.this.finish();
										}
									}).create().show();
								}else{
									WebTask task = new WebTask(SplashActivity.this,
											"getsp", new OnReturnListener() {
												@Override
												public void onSuccess(Object result) {
													resContent = (String) result;
												}

												@Override
												public void onNetworkFail(Throwable error,
														String content) {
													Toast.makeText(SplashActivity.this,
															content, Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onFinish() {
													// The delay starts only once getsp completes, so the
													// splash lasts the request time plus two seconds.
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															Intent intent = new Intent(
																	SplashActivity.this, MainActivity.class);
															// CLEAR_TOP, together with finish, keeps the splash
															// from staying underneath the main screen.
															intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															Bundle b = new Bundle();
															b.putString("content", resContent);
															b.putBoolean("wifi", isWifiConnected);
															intent.putExtras(b);
															SplashActivity.this.startActivity(intent);
															SplashActivity.this.finish();
														}
													}, SPLASH_DISPLAY_LENGHT);
												}
											});
									task.execute(new ArrayList<NameValuePair>());
								}
							}

							@Override
							public void onNetworkFail(Throwable error, String content) {
								Toast.makeText(SplashActivity.this, content,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(SplashActivity.this,
										NetExceptionActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SplashActivity.this.startActivity(intent);
								SplashActivity.this.finish();
							}
							
						});
				versionTask.execute(new ArrayList<NameValuePair>());
			}
		} else {
			// Without a network, no request is made; the splash still shows for the full delay
			// before the error screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this,
							NetExceptionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
