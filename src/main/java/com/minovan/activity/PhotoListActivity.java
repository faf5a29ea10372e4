/*
 * Shows one category's photos as rows of left/right items in a pull-to-refresh list that supports
 * both directions. onCreate reads the first page as JSON together with the title and category id
 * from the intent extras. Pulling down asks "get_pic_list" for the category again and replaces the
 * whole list and its adapter. Pulling up sends the ids already shown as "noid" and appends
 * whatever comes back. After every change to the list, getIds rebuilds idsList, so the next
 * load-more excludes everything currently displayed.
 */
package com.minovan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.adapter.PhotoListAdapter;
import com.minovan.base.bo.PhotoItem;
import com.minovan.base.bo.PhotoListItem;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;
import com.minovan.view.PullToRefreshBase;
import com.minovan.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoListActivity extends BaseActivity {
	public PullToRefreshListView photoListView;
	/**
	 * Starts as an empty list so the adapter has something to show when no extras arrive;
	 * pull-down later replaces it with a new list object.
	 */
	List<PhotoListItem> photoList = new ArrayList<PhotoListItem>();
	/**
	 * Flat ids of every shown photo, left item before right item for each row; created only when
	 * extras exist.
	 */
	public List<Integer> idsList;
	private PhotoListAdapter adapter;
	/**
	 * Category id, sent as the "cat" parameter on both refresh directions.
	 */
	int fenleiId;
	String titleStr;
	long touchTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolist);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String result = b.getString("content");
			titleStr = b.getString("title");
			fenleiId = b.getInt("id");
			photoList = gson.fromJson(result,
					new TypeToken<ArrayList<PhotoListItem>>() {
					}.getType());
			idsList = new ArrayList<Integer>();
			getIds();
		}
		initView();
	}
	/**
	 * Rebuilds idsList from scratch, so calling it after a replace or an append never leaves stale
	 * or duplicated ids; a null side is skipped, e.g. rows (3,4),(5,null) give [3,4,5].
	 */
	public void getIds(){
		idsList.clear();
		for (int i = 0; i < photoList.size(); i++) {
			PhotoListItem listItem = photoList.get(i);
			PhotoItem leftItem = listItem.getLeft();
			if(leftItem != null){
				idsList.add(leftItem.getId());
			}
			PhotoItem rightItem = listItem.getRight();
			if(rightItem != null){
				idsList.add(rightItem.getId());
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(titleStr);
		photoListView = (PullToRefreshListView) findViewById(R.id.photoList);
		// BOTH enables the pull-down and the pull-up callbacks below.
		photoListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new PhotoListAdapter(PhotoListActivity.this, photoList);
		photoListView.setAdapter(adapter);
		photoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("cat", ""+fenleiId));
						WebTask menuTask = new WebTask(
								PhotoListActivity.this, "get_pic_list",
								new OnReturnListener() {
									@Override
									public void onSuccess(Object result) {
										String res = (String) result;
										System.out.println("mainRes === " + res);
										photoList = gson.fromJson(
												res,
												new TypeToken<ArrayList<PhotoListItem>>() {
												}.getType());
										// A new adapter is needed because photoList now points at
										// a new list object, and the old adapter still holds the
										// previous one.
										adapter = new PhotoListAdapter(PhotoListActivity.this,photoList);
										photoListView.setAdapter(adapter);
										// The ids are refreshed so the next pull-up excludes
										// exactly the freshly loaded set.
										getIds();
										photoListView.onRefreshComplete();
										adapter.notifyDataSetChanged();
									}

									@Override
									public void onNetworkFail(Throwable error,
											String content) {
										Toast.makeText(PhotoListActivity.this,
												content, Toast.LENGTH_SHORT)
												.show();
										// The refresh indicator is reset on failure too; otherwise
										// the list would stay in its refreshing state.
										photoListView.onRefreshComplete();
									}
								});
						menuTask.execute(new List[] { params });
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("cat", ""+fenleiId));
						String ids = gson.toJson(idsList);
						// Strips the JSON array brackets to get a plain comma list: [3,4,5]
						// becomes "3,4,5", and an empty list gives "".
						ids = ids.substring(1,ids.length() - 1);
						params.add(new BasicNameValuePair("noid", ids));
						WebTask menuTask = new WebTask(
								PhotoListActivity.this, "get_pic_list",
								new OnReturnListener() {
									@Override
									public void onSuccess(Object result) {
										String res = (String) result;
										System.out.println("mainRes === " + res);
										List<PhotoListItem> tempList = gson.fromJson(
												res,
												new TypeToken<ArrayList<PhotoListItem>>() {
												}.getType());
										if(tempList != null && tempList.size() > 0){
											// Appends into the same list the adapter holds, so
											// notifyDataSetChanged is enough without a new
											// adapter.
											photoList.addAll(tempList);
											getIds();
											adapter.notifyDataSetChanged();
										}else{
											// A null or empty reply is taken to mean there are no
											// further photos.
											Toast.makeText(PhotoListActivity.this, "没有更多数据",
													Toast.LENGTH_SHORT).show();
										}
										photoListView.onRefreshComplete();
									}

									@Override
									public void onNetworkFail(Throwable error,
											String content) {
										new AlertDialog.Builder(
												PhotoListActivity.this)
												.setTitle("提示").setMessage(content)
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int which) {
																	dialog.dismiss();
																}
														}).show();
										// The indicator is reset after showing the dialog,
										// whichever way the load ended.
										photoListView.onRefreshComplete();
									}
								});
						menuTask.execute(new List[] { params });
					}
					
				});
		// title is a field inherited from BaseActivity; tapping it jumps the inner ListView back
		// to its first row.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoListView.getRefreshableView().setSelection(0);
			}
		});

	}
}
