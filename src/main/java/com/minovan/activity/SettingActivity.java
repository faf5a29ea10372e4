/*
 * Settings screen built on BaseActivity. Two check boxes mirror the static onlyWIFI and
 * autoClearMemory flags and persist them through sp. A button deletes the Hgmt folder on external
 * storage. Two rows open the contact screen or, when anything is saved, the collection list.
 * initView sets the boxes' initial state before setListener attaches listeners, so that initial
 * setChecked writes nothing back.
 */
package com.minovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.util.PublicTools;

import java.util.Map;

public class SettingActivity extends BaseActivity {

	CheckBox wifiCheckBox, autoClearMemory;

	Button clearBtn;

	RelativeLayout callUs,myCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglayout);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		super.initView();
		// title comes from BaseActivity.initView, so the super call must run first.
		title.setText("设  置");
		wifiCheckBox = (CheckBox) this.findViewById(R.id.wifiCheckBox);
		wifiCheckBox.setChecked(onlyWIFI);
		autoClearMemory = (CheckBox) this.findViewById(R.id.autoClearCheckBox);
		autoClearMemory.setChecked(BaseActivity.autoClearMemory);
		clearBtn = (Button) this.findViewById(R.id.clearBtn);
		callUs=(RelativeLayout) this.findViewById(R.id.callUs);
		myCollection=(RelativeLayout) this.findViewById(R.id.mycollection);
	}

	private void setListener() {
		wifiCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Updates the static flag in BaseActivity and writes it through sp under
						// "onlyWIFI".
						BaseActivity.onlyWIFI = isChecked;
						sp.putBooleanValue("onlyWIFI", isChecked);
					}
				});
		autoClearMemory
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						BaseActivity.autoClearMemory = isChecked;
						// Stored under "autoClear", a key that differs from the field name.
						sp.putBooleanValue("autoClear", isChecked);
					}
				});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SettingActivity.this, "缓存正在清除中...",
						Toast.LENGTH_SHORT).show();
				// The delete runs on this thread, and its boolean result picks the success or
				// failure toast.
				boolean b = PublicTools.del(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/Hgmt");
				if (b) {
					Toast.makeText(SettingActivity.this, "缓存清空完成",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingActivity.this, "缓存清空失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		callUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, CallUsActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		myCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collections are read as JSON under "collections". The collection screen opens
				// only when that map has at least one entry; otherwise a toast says nothing is
				// saved.
				Map<String,Map<String,String>> collections=(Map<String,Map<String,String>>)gson.fromJson(sp.getStringValue("collections"),new TypeToken<Map<String,Map<String,String>>>(){}.getType());
				if(collections!=null&&collections.size()>0){
					Intent intent=new Intent(SettingActivity.this, MyCollectionActivity.class);
					SettingActivity.this.startActivity(intent);
				}else{
					Toast.makeText(SettingActivity.this, "您未收藏任何作品",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

}
