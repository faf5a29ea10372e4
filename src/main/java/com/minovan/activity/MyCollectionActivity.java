/*
 * Shows the pictures saved under "collections" in shared preferences as a grid, and opens a tapped
 * one in ContentActivity. setData decodes the stored JSON map of maps, copies each inner map into
 * collections and rebuilds idsList in the same order, so grid positions and id indexes match. A
 * tap sends get_pic_item with the neighbouring ids and, on success, passes the reply, the position
 * and the id list with menuAble false. onResume reloads the data on every resume after the first
 * one, since onCreate has already loaded it.
 */
package com.minovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.adapter.CollectionsAdapter;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCollectionActivity extends BaseActivity{
	public GridView myCollectionGrid;
	CollectionsAdapter adapter;
	/**
	 * The adapter is given this same list instance, so setData clears and refills it in place
	 * instead of replacing it.
	 */
	List<Map<String,String>> collections = new ArrayList<Map<String,String>>();
	List<Integer> idsList=new ArrayList<Integer>();
	/**
	 * Skips the reload on the first onResume, which follows onCreate's own load.
	 */
	private boolean isFirstTime=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);
		setData();
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		title.setText("我的收藏");
		myCollectionGrid = (GridView)findViewById(R.id.colletionGrid);
		adapter = new CollectionsAdapter(this, collections);
		myCollectionGrid.setAdapter(adapter);
		myCollectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, final int position, long id) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (position == 0) {
					params.add(new BasicNameValuePair("preid", ""));
				} else {
					params.add(new BasicNameValuePair("preid", idsList.get(position-1)+""));
				}
				params.add(new BasicNameValuePair("id", idsList.get(position)+""));
				// collections and idsList always have the same length, so either one can mark the
				// last position.
				if (position == collections.size() - 1) {
					params.add(new BasicNameValuePair("nextid",""));
				} else {
					params.add(new BasicNameValuePair("nextid", idsList.get(position+1)+""));
				}

				WebTask task = new WebTask(MyCollectionActivity.this, "get_pic_item", new OnReturnListener() {

					@Override
					public void onSuccess(Object result) {
						String res = (String)result;
						Intent intent = new Intent(MyCollectionActivity.this,ContentActivity.class);
						final Bundle b = new Bundle();
						b.putString("content", res);
						b.putInt("positon", position);
						b.putString("ids", gson.toJson(idsList));
						b.putBoolean("menuAble", false);
						intent.putExtras(b);
						startActivity(intent);
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
						Toast.makeText(MyCollectionActivity.this, content, Toast.LENGTH_SHORT).show();
					}
				});
				task.execute(params);
			}
		});
	}

	private void setData(){
		Map<String,Map<String,String>> collectionsMap = gson.fromJson(sp.getStringValue("collections"), new TypeToken<Map<String,Map<String,String>>>() {}.getType());
		collections.clear();
		Iterator<Map.Entry<String, Map<String, String>>> iter = collectionsMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Map<String, String>> entry=iter.next();
			Map<String,String> item = entry.getValue();
			collections.add(item);
		}
		getCollectionIds();
	}

	public void getCollectionIds(){
		idsList.clear();
		for (int i = 0; i < collections.size(); i++) {
			// Each stored item needs a numeric "id" string; parseInt throws NumberFormatException
			// otherwise.
			idsList.add(Integer.parseInt(collections.get(i).get("id")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstTime){
			isFirstTime=false;
		}else{
			setData();
			// Data is refreshed on return so that items removed elsewhere disappear, and the
			// adapter is then told to redraw from the refilled list.
			adapter.notifyDataSetChanged();
		}
	}
}
