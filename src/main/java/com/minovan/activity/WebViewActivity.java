/*
 * Shows a web page whose address arrives in the launching intent's "url" extra. Scripts and a
 * page-callable bridge are enabled only for approved hosts, and links to other hosts are sent to
 * an external viewer. The bridge opens a form dialog; submitting it posts name, phone and device
 * id through WebTask's "add_app_hd" call, and the trimmed reply is shown in a second dialog that
 * can share the page address. Back either finishes, or fetches "getsp" and returns to MainActivity
 * with that reply. Both dialogs are built on first use and kept in fields for reuse.
 */
package com.minovan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.meitu.R;
import com.minovan.util.PublicTools;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebViewActivity extends BaseActivity {

	/**
	 * Starting address. shouldOverrideUrlLoading's parameter shadows it, so this field keeps the
	 * first page's address after in-page navigation, and that is what isTrusted compares against
	 * and what the share button sends.
	 */
	String url;
	WebView webView;
	Dialog infoDialog;
	Dialog drawNumDialog;
	/**
	 * Stays true when the intent has no extras or lacks the key. True makes back simply finish,
	 * and lets the starting page's host count as trusted.
	 */
	boolean isFromMain = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblayout);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			url = bundle.getString("url");
			isFromMain = bundle.getBoolean("isFromMain",true);
		}
		
		initView();
		
		// With no url, setData never runs, so the WebView gets no client, no script setting and no
		// page.
		if (url!=null&&url.length()>0) {
			setData();
		}
	}

	@Override
	protected void initView() {
		super.initView();

		menu.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		
		webView = (WebView) this.findViewById(R.id.webContent);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromMain) {
					finish();
				} else {
					// The Wi-Fi state is read once at click time, before the request starts, and
					// that captured value is what MainActivity receives.
					final Boolean isWifiConnected = PublicTools.isWifiConnected(WebViewActivity.this);
					WebTask task = new WebTask(WebViewActivity.this, "getsp",new OnReturnListener() {

						@Override
						public void onSuccess(Object results) {
							String resContent = (String) results;
							Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
							// CLEAR_TOP makes an existing MainActivity instance come forward with
							// the activities above it removed, rather than stacking a new one on
							// top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putString("content", resContent);
							bundle.putBoolean("wifi", isWifiConnected);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}

						@Override
						public void onNetworkFail(Throwable error, String content) {
							// On failure the activity stays open and only WebTask's message is
							// shown.
							Toast.makeText(WebViewActivity.this, content, Toast.LENGTH_SHORT).show();
						}
					});
					task.execute(new ArrayList<NameValuePair>());
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setData() {
		webView.setWebViewClient(new MyWebViewClient());
		// scripts, and the "infoDialog" object through which they reach showInfoDialog(), serve
		// only the site's own pages and the page that the app's own list opened
		boolean trusted = isTrusted(url);
		webView.getSettings().setJavaScriptEnabled(trusted);
		if (trusted) {
			webView.addJavascriptInterface(WebViewActivity.this,"infoDialog");
		}
		webView.loadUrl(url);
	}

	/**
	 * Because && binds tighter than ||, this reads: host equals the WebTask.BASEURL host, or
	 * (isFromMain and host equals the starting url's host). Example: opened from the main list
	 * with a page on host A, a link to A passes; opened with isFromMain false, only the BASEURL
	 * host passes. A link with no host gives null and fails.
	 */
	private boolean isTrusted(String link) {
		String host = Uri.parse(link).getHost();
		return host != null && (host.equals(Uri.parse(WebTask.BASEURL).getHost()) || isFromMain && host.equals(Uri.parse(url).getHost()));
	}

	@JavascriptInterface
	public void showInfoDialog() {
		// page scripts call in on the bridge's own thread; the dialog belongs to the UI thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Created once and reused, so text typed earlier is still in the fields when the
				// dialog reopens.
				if(infoDialog==null) {
					createInfoDialog();
				}
				infoDialog.show();
			}
		});
	}

	private void createInfoDialog() {
		infoDialog = new Dialog(this, R.style.myDialog);
		infoDialog.setCancelable(true);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.setContentView(R.layout.infodialog);

		Button submit = (Button) infoDialog.findViewById(R.id.info_submit);
		final EditText nameEditText = (EditText) infoDialog.findViewById(R.id.info_name);
		final EditText phoneEditText = (EditText) infoDialog.findViewById(R.id.info_phone);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString();
				String phone = phoneEditText.getText().toString();
				nameEditText.clearFocus();
				phoneEditText.clearFocus();
				
				// An empty field shows a prompt and returns early, leaving the dialog open for
				// correction.
				if(name==""||name.length()<=0) {
					Toast.makeText(WebViewActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if(phone==""||phone.length()<=0) {
					Toast.makeText(WebViewActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The TelephonyManager device identifier is sent as "devid" alongside the typed
				// name and phone.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("devid", imei));

				WebTask task = new WebTask(WebViewActivity.this,"add_app_hd",new OnReturnListener() {

					@Override
					public void onSuccess(Object results) {
						String res = (String)results;
						// The info dialog is dismissed only on success, so a failed request leaves
						// the typed input in place.
						res = res.trim();
						infoDialog.dismiss();
						if(drawNumDialog==null){
							createDrawNumDialog();
						}
						TextView numText = (TextView) drawNumDialog.findViewById(R.id.drawNum);
						numText.setText(res);
						drawNumDialog.show();
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
						Toast.makeText(WebViewActivity.this, content, Toast.LENGTH_SHORT).show();
					}
				});
				task.execute(params);
			}
		});
	}

	private void createDrawNumDialog() {
		drawNumDialog = new Dialog(this,R.style.myDialog2);
		drawNumDialog.setCancelable(true);
		drawNumDialog.setContentView(R.layout.drawnumlayout);
		
		Button share = (Button) drawNumDialog.findViewById(R.id.drawShare);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawNumDialog.dismiss();
				
				// Plain-text send intent: the fixed tag text followed by the starting page
				// address. NEW_TASK is set on the intent.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "#黑光图库#"+url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Returning true in both branches stops the WebView from loading any link on its own. Trusted
	 * links are reloaded explicitly here, and everything else leaves the app.
	 */
	class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// other sites' links open in the browser, away from the scripts and the bridge
			if (isTrusted(url)) {
				webView.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}
	}
	
}
