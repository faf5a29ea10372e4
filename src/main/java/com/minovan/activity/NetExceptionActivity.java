/*
 * Shows a reload screen whose button is enabled only while the device reports a network
 * connection, and leads on to the main screen once the app passes a version check. initView sets
 * the button's first state, registers a connectivity receiver that keeps it in step, and wires the
 * click handler; onDestroy unregisters that receiver. A click runs a "getversion" request and
 * compares the result with the installed version. A mismatch opens a dialog that launches the
 * update URL. A match runs a "getsp" request and starts MainActivity with the response and the
 * Wi-Fi state.
 */
package com.minovan.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.base.bo.VersionItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;

import java.util.ArrayList;
import java.util.List;

public class NetExceptionActivity extends BaseActivity {
	
	Button button;
	/**
	 * Kept in a field so onDestroy can unregister it; stays null until initView registers it.
	 */
	private BroadcastReceiver connectionReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netexception);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("示例图库");
		button = (Button) findViewById(R.id.reLoad);
		// The button's state is set from current connectivity before the receiver is registered,
		// so it is right even before any broadcast arrives.
		Boolean isNetConnected = PublicTools.isNetworkConnected(this);
		if(isNetConnected){
			button.setEnabled(true);
		}else{
			button.setEnabled(false);
		}
		connectionReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // Re-queries connectivity on each broadcast instead of reading the intent's extras,
			  // so the button follows the actual current state.
			  Boolean b = PublicTools.isNetworkConnected(NetExceptionActivity.this);
				if(b){
					button.setEnabled(true);
				}else{
					button.setEnabled(false);
				}
		  }
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectionReceiver, intentFilter);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wi-Fi state is captured once at click time and is final so the nested "getsp"
				// callback can pass it on to MainActivity.
				final Boolean isWifiConnected = PublicTools.isWifiConnected(NetExceptionActivity.this);
				//检查版本
				WebTask versionTask = new WebTask(NetExceptionActivity.this,"getversion", new OnReturnListener() {
					@Override
					public void onSuccess(Object result) {
						String res = (String) result;
						final VersionItem version = new Gson().fromJson(res,new TypeToken<VersionItem>(){}.getType());
						String nowVer = PublicTools.getAppVersion(NetExceptionActivity.this);
						// Any difference triggers the prompt, not only a newer server version:
						// with "1.2" installed, both "1.3" and "1.1" from the server show the
						// dialog.
						if(!nowVer.equals(version.getAndroid().getVer())){
							new AlertDialog.Builder(NetExceptionActivity.this)
							.setTitle("提示").setMessage("存在新版本，点击确定升级")
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										Intent intent = new Intent("android.intent.action.VIEW",
												Uri.parse(version.getAndroid().getUrl()));
										NetExceptionActivity.this.startActivity(intent);
										// This screen closes after handing the update URL to a
										// viewer, so returning does not land back on it.
										NetExceptionActivity.this.finish();
									}
								}).create().show();
						}else{
							WebTask task = new WebTask(NetExceptionActivity.this,"getsp", new OnReturnListener() {
								@Override
								public void onSuccess(Object result) {
									String resContent = (String) result;
									Intent intent = new Intent(NetExceptionActivity.this, MainActivity.class);
									// CLEAR_TOP means that if MainActivity is already in the task,
									// the activities above it are removed rather than a second
									// copy being stacked.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								    Bundle b = new Bundle();
								    b.putString("content", resContent);
								    b.putBoolean("wifi", isWifiConnected);
								    intent.putExtras(b);
								    NetExceptionActivity.this.startActivity(intent);
								    NetExceptionActivity.this.finish();
								}
								
							});
							// Neither request takes parameters, so each task gets one empty list.
							task.execute(new List[] { new ArrayList() });
						}
					}
					@Override
					public void onNetworkFail(Throwable error, String content) {
						Toast.makeText(NetExceptionActivity.this, content, Toast.LENGTH_SHORT).show();
					}
				});
				versionTask.execute(new List[] { new ArrayList() });
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Guarded because the receiver is only created in initView.
		if(connectionReceiver != null){
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
	}
}
