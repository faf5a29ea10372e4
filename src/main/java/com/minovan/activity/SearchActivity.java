/*
 * Runs an author search screen. It opens either with an AuthorItem passed as JSON in the "content"
 * extra, which it searches for at once, or with a grid of names parsed from the JSON in
 * BaseActivity.sousuo, from which the user picks one. Each search sends the key and num=50 to the
 * "search_pic_list_p" WebTask and turns the reply into a SearchContent. It then hands that to
 * contentToView, which fills the author header and photo list and swaps the name grid for the
 * result scroll view. The author and flag fields are shared between result rendering and the
 * description expand toggle.
 */
package com.minovan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.adapter.PhotoListAdapter;
import com.minovan.base.bo.AuthorItem;
import com.minovan.base.bo.PhotoItem;
import com.minovan.base.bo.PhotoListItem;
import com.minovan.base.bo.SearchContent;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.ProgressInterface;
import com.minovan.util.net.WebTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements ProgressInterface {

	ImageView back, clear, searchBtn, authorImage,descriptionExpand;

	TextView authorName, authorPositon,authorDescription;

	EditText searchText;

	public ListView searchListView;

	ScrollView searchContent;

	GridView searchAuthor;

	/**
	 * Name rows parsed from BaseActivity.sousuo, each read by its "name" key. It is null when any
	 * extras were passed or nothing was stored. Whether it is non-empty decides if back returns to
	 * the grid or closes the screen.
	 */
	List<Map<String, Object>> sousuo;

	public Gson gson;

	/**
	 * Ids of every photo in the shown result, in row order with left before right. getIds rebuilds
	 * it whenever a result with images is shown.
	 */
	public List<Integer> idsList;

	ProgressDialog dialog;
	
	/**
	 * True while the description is collapsed to three lines. Both description click listeners and
	 * contentToView keep it in step with the arrow image.
	 */
	private boolean flag=true;

	/**
	 * Set from the launch extra, then replaced by the author of each result shown, which can be
	 * null.
	 */
	AuthorItem author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);
		gson = new Gson();

		// When any extras bundle is present, the name list is never parsed and sousuo stays null,
		// so back always closes the screen.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String result = (String) b.get("content");
			author = (AuthorItem) gson.fromJson(result,
					new TypeToken<AuthorItem>() {
					}.getType());
		} else {
			if (BaseActivity.sousuo != null && BaseActivity.sousuo.length() > 0) {
				sousuo=(List<Map<String, Object>>) gson
						.fromJson(BaseActivity.sousuo,
								new TypeToken<List<Map<String, Object>>>() {
								}.getType());
			}

		}

		// Views must be bound before setListener, which reads the author and sousuo parsed above
		// to start the first search or fill the grid.
		initView();
		setListener();
		idsList=new ArrayList<Integer>();

	}

	private void initView() {
		back = (ImageView) this.findViewById(R.id.searchBack);
		clear = (ImageView) this.findViewById(R.id.clear);
		searchBtn = (ImageView) this.findViewById(R.id.searchBtn);
		searchText = (EditText) this.findViewById(R.id.searchTex);
		searchListView = (ListView) this.findViewById(R.id.searchList);
		authorImage = (ImageView) this.findViewById(R.id.authorImage);
		authorName = (TextView) this.findViewById(R.id.authorName);
		authorPositon = (TextView) this.findViewById(R.id.authorPosition);
		searchContent = (ScrollView) this.findViewById(R.id.searchContent);
		searchAuthor = (GridView) this.findViewById(R.id.searchAuthor);
		authorDescription=(TextView)this.findViewById(R.id.authorDescription);
		descriptionExpand=(ImageView)this.findViewById(R.id.descriptionExpand);
	}

	private void setListener() {
		// Toggles between the full description (no ellipsis, wrapping) and the collapsed
		// three-line form ending in an ellipsis. The arrow image shows which state is current.
		descriptionExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag){
					flag=false;
					authorDescription.setEllipsize(null);
					// flag is false at this point, so this turns single-line mode off and lets the
					// text wrap.
					authorDescription.setSingleLine(flag);
					descriptionExpand.setImageResource(R.drawable.textopen);
				}else{
					flag=true;
					authorDescription.setMaxLines(3);
					authorDescription.setEllipsize(TextUtils.TruncateAt.END);
					descriptionExpand.setImageResource(R.drawable.textclose);
				}
			}
		});
		// Tapping the text itself toggles exactly as the arrow does, sharing the same flag.
		authorDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag){
					flag=false;
					authorDescription.setEllipsize(null);
					authorDescription.setSingleLine(flag);
					descriptionExpand.setImageResource(R.drawable.textopen);
				}else{
					flag=true;
					authorDescription.setMaxLines(3);
					authorDescription.setEllipsize(TextUtils.TruncateAt.END);
					descriptionExpand.setImageResource(R.drawable.textclose);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns to the name grid only when a grid exists and results are showing.
				// Otherwise it leaves the screen.
				if (sousuo != null && sousuo.size() > 0
						&& searchContent.getVisibility() == View.VISIBLE) {
					searchContent.setVisibility(View.GONE);
					searchAuthor.setVisibility(View.VISIBLE);
				} else {
					SearchActivity.this.finish();
				}
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchText.setText("");
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String key = searchText.getText().toString();
				// An empty box starts no search. From results it goes back to the name grid if one
				// exists; otherwise a toast asks for an author name.
				if (key == "" || key.length() <= 0) {
					if (sousuo != null && sousuo.size() > 0
							&& searchContent.getVisibility() == View.VISIBLE) {
						searchAuthor.setVisibility(View.VISIBLE);
						searchContent.setVisibility(View.GONE);
					} else {
						Toast.makeText(SearchActivity.this, "请输入搜索作者",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				searchText.clearFocus();
				// Scrolls a visible result back to the top so the next result starts in view.
				if (searchContent.getVisibility() == View.VISIBLE) {
					searchContent.smoothScrollTo(0, 0);
				}

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("key", key));
				params.add(new BasicNameValuePair("num", "50"));
				WebTask webTask = new WebTask(SearchActivity.this,
						"search_pic_list_p", new OnReturnListener() {
							@Override
							public void onSuccess(Object result) {
								String res = (String) result;
								// This path parses the whole reply straight into SearchContent,
								// with no check of the "author" field as the launch and grid paths
								// make.
								SearchContent content = gson
										.fromJson(
												res,
												new TypeToken<SearchContent>() {
												}.getType());
								contentToView(content);
							}

							@Override
							public void onNetworkFail(Throwable error,
									String content) {
								Toast.makeText(SearchActivity.this, content,
										Toast.LENGTH_SHORT).show();

							}

						});
				// The button and grid searches report progress through show and dismiss below; the
				// launch search runs without a progress dialog.
				webTask.setProgressInterface(SearchActivity.this).execute(
						params);
			}
		});
		// Consuming ACTION_MOVE stops the list from handling drags itself. contentToView sizes the
		// list to the full height of its rows.
		searchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		// Opened with an author: puts the name in the box and searches for it immediately.
		if (author != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			searchText.setText(author.getAuthorname());
			params.add(new BasicNameValuePair("key", author.getAuthorname()));
			params.add(new BasicNameValuePair("num", "50"));
			WebTask webTask = new WebTask(SearchActivity.this,
					"search_pic_list_p", new OnReturnListener() {
						@Override
						public void onSuccess(Object result) {
							String res = (String) result;
							try {
								JSONObject json=new JSONObject(res);
								SearchContent content=null;
								// org.json returns the text "null" for a JSON null, so this branch
								// handles a reply without an author. Only "images" is parsed and
								// the author is left null, so the header falls back to the typed
								// name.
								if("null".equals(json.getString("author"))){
									content=new SearchContent();
									content.setAuthor(null);
									String imageDatas=json.getString("images");
									List<PhotoListItem> imageData = (List<PhotoListItem>) gson
											.fromJson(
													imageDatas,
													new TypeToken<List<PhotoListItem>>() {
													}.getType());
									content.setImages(imageData);
								}else{
									content = gson.fromJson(res,
											new TypeToken<SearchContent>() {
											}.getType());
								}
								contentToView(content);
							} catch (JSONException e) {
								// A malformed reply, or one lacking "author" or "images", is only
								// logged and leaves the screen as it was.
								e.printStackTrace();
							}
						}

						@Override
						public void onNetworkFail(Throwable error, String content) {
							Toast.makeText(SearchActivity.this, content,
									Toast.LENGTH_SHORT).show();

						}

					});
			webTask.execute(params);
		} else {
			// With no author, the name grid is shown; it stays empty if no names were stored.
			searchContent.setVisibility(View.GONE);
			searchAuthor.setVisibility(View.VISIBLE);
			if (sousuo != null && sousuo.size() > 0) {
				// Each row binds its map's "name" value to the authorItem text view.
				SimpleAdapter adapter = new SimpleAdapter(this, sousuo,
						R.layout.authortem, new String[] { "name" },
						new int[] { R.id.authorItem });
				searchAuthor.setAdapter(adapter);
				searchAuthor
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long rowid) {
								// position indexes sousuo directly because the adapter is built
								// over that same list.
								String key = (String) sousuo.get(position).get(
										"name");
								searchText.setText(key);

								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("key", key));
								params.add(new BasicNameValuePair("num",
										"50"));
								WebTask webTask = new WebTask(
										SearchActivity.this,
										"search_pic_list_p",
										new OnReturnListener() {
											@Override
											public void onSuccess(Object result) {
												String res = (String) result;
												try {
													JSONObject json=new JSONObject(res);
													SearchContent content=null;
													if("null".equals(json.getString("author"))){
														content=new SearchContent();
														content.setAuthor(null);
														String imageDatas=json.getString("images");
														List<PhotoListItem> imageData = (List<PhotoListItem>) gson
																.fromJson(
																		imageDatas,
																		new TypeToken<List<PhotoListItem>>() {
																		}.getType());
														content.setImages(imageData);
													}else{
														content = gson.fromJson(res,
																new TypeToken<SearchContent>() {
																}.getType());
													}
													contentToView(content);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onNetworkFail(
													Throwable error,
													String content) {
												Toast.makeText(
														SearchActivity.this,
														content,
														Toast.LENGTH_SHORT).show();

											}

										});
								webTask.setProgressInterface(
										SearchActivity.this).execute(params);
							}

						});
			}
		}

	}

	private void contentToView(SearchContent content) {
		// A null result, or one with neither author nor images, only shows a toast and returns.
		// The previously shown result stays on screen.
		if (content == null
				|| (content.getAuthor() == null && (content.getImages() == null || content
						.getImages().size() <= 0))) {
			Toast.makeText(this, "没有对应作品及介绍，请搜索其他作者",
					Toast.LENGTH_LONG).show();
			return;
		}
		searchAuthor.setVisibility(View.GONE);
		searchContent.setVisibility(View.VISIBLE);
		// Overwrites the shared author field, so a reply without an author sets it to null.
		author = content.getAuthor();
		if (author != null) {
			String image = author.getImage();
			if (image != null && image.length() > 0) {
				authorImage.setVisibility(View.VISIBLE);
				// The Wi-Fi state is passed to the shared loader along with the URL. The callback
				// draws the bitmap with corners rounded at radius 2.
				boolean wifiAvilable=PublicTools.isWifiConnected(this);
				BaseActivity.imageLoader.loadImage(author.getImage(),wifiAvilable,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								authorImage
										.setImageBitmap(PublicTools.toRoundCorner(imageDrawable, 2.0F));
							}
						},false);
				// Position text is shown only when an image URL exists; otherwise the header shows
				// the fixed "latest works" label.
				authorPositon.setText(author.getPosition());
			} else {
				authorImage.setVisibility(View.GONE);
				authorPositon.setText("最新作品");
			}
			authorName.setText(author.getAuthorname());
			if(author.getAuthorDescription()!=null&&author.getAuthorDescription().length()>0){
				authorDescription.setVisibility(View.VISIBLE);
				// The description is treated as HTML markup, not plain text.
				authorDescription.setText(Html.fromHtml(author.getAuthorDescription()));
				// Each new description starts collapsed, with flag reset so the next tap expands
				// it.
				flag=true;
				authorDescription.setMaxLines(3);
				authorDescription.setEllipsize(TextUtils.TruncateAt.END);
				descriptionExpand.setImageResource(R.drawable.textclose);
				descriptionExpand.setVisibility(View.VISIBLE);
			}else{
				authorDescription.setText("");
				authorDescription.setVisibility(View.GONE);
				descriptionExpand.setVisibility(View.GONE);
			}
		} else {
			authorImage.setVisibility(View.GONE);
			// With no author object, the header shows whatever is in the search box.
			authorName.setText(searchText.getText().toString());
			authorPositon.setText("最新作品");
			authorDescription.setVisibility(View.GONE);
			descriptionExpand.setVisibility(View.GONE);
		}
		List<PhotoListItem> imageDatas = content.getImages();
		if (imageDatas != null && imageDatas.size() > 0) {
			searchListView.setVisibility(View.VISIBLE);
			PhotoListAdapter adapter = new PhotoListAdapter(
					SearchActivity.this, imageDatas);
			searchListView.setAdapter(adapter);
			// Sizing the list to all its rows lets it show in full rather than scroll on its own.
			PublicTools.setListViewHeightBasedOnChildren(searchListView);
			// Refreshes idsList to match the rows now shown. A result without images skips this,
			// so the earlier ids remain.
			getIds(imageDatas);
		} else {
			searchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Flattens rows into ids, left then right, skipping null halves; rows (3,7) and (9,null) give
	 * [3,7,9]. It clears the list first, so repeated calls never accumulate.
	 */
	public void getIds(List<PhotoListItem> photoList) {
		idsList.clear();
		for (int i = 0; i < photoList.size(); i++) {
			PhotoListItem listItem = photoList.get(i);
			PhotoItem leftItem = listItem.getLeft();
			if (leftItem != null) {
				idsList.add(leftItem.getId());
			}
			PhotoItem rightItem = listItem.getRight();
			if (rightItem != null) {
				idsList.add(rightItem.getId());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void show() {
		// The dialog is created on first use and reshown afterwards, so show and dismiss can
		// alternate across several searches.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "提示", "加载中...");
		} else {
			dialog.show();
		}
	}

	@Override
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
    public void onBackPressed() {
		if (sousuo != null && sousuo.size() > 0
				&& searchContent.getVisibility() == View.VISIBLE) {
			searchContent.setVisibility(View.GONE);
			searchAuthor.setVisibility(View.VISIBLE);
		} else {
			SearchActivity.this.finish();
		}
	}
}
