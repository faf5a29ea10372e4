/*
 * Builds the home screen from a JSON payload passed in the launching intent. It shows a looping
 * image carousel with indicator dots, a fixed category menu, a grid of popular pictures and a grid
 * of recommended authors. onCreate parses the payload into the static content and id lists before
 * initView runs, because initView and every click handler read them. Tapping a carousel image or a
 * popular picture sends get_pic_item with the previous, current and next ids, and on success opens
 * ContentActivity with the reply and the whole id list. Tapping a menu entry sends get_pic_list
 * and opens PhotoListActivity, and a second back press within two seconds ends the process.
 */
package com.minovan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.adapter.MyPagerAdapter;
import com.minovan.adapter.RemenGridAdapter;
import com.minovan.adapter.TuijianAdapter;
import com.minovan.base.bo.AuthorItem;
import com.minovan.base.bo.MainFormItem;
import com.minovan.base.bo.PhotoItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;
import com.minovan.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Holds one ImageView per flipper item in flipper order, so an index here matches the same
	 * index in flipperIdsList and dots.
	 */
	List<View> viewPagerList = new ArrayList<View>();
	ViewPager viewPager;
	/**
	 * Static, so it keeps its value across activity instances; it is set only when the intent
	 * carries a content extra, yet initView reads it on every launch.
	 */
	private static MainFormItem content;
	List<Map<String, Object>> menuGridList = new ArrayList<Map<String, Object>>();
	GridView menuGrid;
	public MyGridView remenGrid;
	public MyGridView tuijianGrid;
	/**
	 * These are existing children of the indicator layout; the disabled dot marks the selected
	 * image.
	 */
	ImageView[] dots;
	/**
	 * Index of the selected carousel image, from 0 to size-1; the carousel click handler reads it
	 * to choose the ids it sends.
	 */
	int currentIndex;

	/**
	 * Static id lists rebuilt on each parse of the payload; their indexes line up with carousel
	 * pages and popular grid positions.
	 */
	private static List<Integer> flipperIdsList;
	private static List<Integer> remenIdsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// getBoolean returns false when the key is absent, so a bundle without "wifi" also
			// shows the notice.
			boolean isWifiConnected = b.getBoolean("wifi");
			if (!isWifiConnected) {
				final TextView wifiAlert = (TextView) findViewById(R.id.wifiAlert);
				// The notice appears after one second and is hidden at three seconds, so it stays
				// visible for about two seconds; both runnables run on the main thread.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						wifiAlert.setVisibility(View.VISIBLE);
					}
				}, 1000);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						wifiAlert.setVisibility(View.GONE);
					}
				}, 3000);
			}
			String result = b.getString("content");
			if (result != null) {
				Type type = new TypeToken<MainFormItem>() {
				}.getType();
				content = gson.fromJson(result, type);
				flipperIdsList = new ArrayList<Integer>();
				remenIdsList = new ArrayList<Integer>();
				//这里拿到id list,用于后面的上一张下一张功能
				getFlipperIds();
				getRemenIds();
				// Keeps the search section as a JSON string in the inherited sousuo field.
				sousuo = gson.toJson(content.getSousuo());
			}

		}
		initView();
		setListener();
	}

	public void getFlipperIds() {
		// Clearing first means a repeated call replaces the ids instead of appending duplicates.
		flipperIdsList.clear();
		for (int i = 0; i < content.getFlipper().size(); i++) {
			flipperIdsList.add(content.getFlipper().get(i).getId());
		}
	}

	public void getRemenIds() {
		remenIdsList.clear();
		for (int i = 0; i < content.getRemen().size(); i++) {
			remenIdsList.add(content.getRemen().get(i).getId());
		}
	}

	@Override
	protected void initView() {
		super.initView();
		title.setText(R.string.title_main);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setPersistentDrawingCache(android.view.ViewGroup.PERSISTENT_ANIMATION_CACHE);
		// The 200dp height here is replaced on the pager itself by the screen-based height set
		// after the adapter.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PublicTools.dip2px(this, 200));
		final List<PhotoItem> flipperDatas = content.getFlipper();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		// Keeps a 2:1 aspect ratio; for example, a screen 1080 pixels wide gives a height of 540.
		int imageHeight = screenWidth * 360 / 720;
		for (int i = 0; i < flipperDatas.size(); i++) {
			final PhotoItem item = flipperDatas.get(i);
			@SuppressWarnings("deprecation")
			final ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(mParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The placeholder stays until the loader's callback replaces it with the downloaded
			// bitmap; the current Wi-Fi state is passed to the loader for each image.
			imageView.setImageResource(R.drawable.loadimg);
			boolean wifiAvilable = PublicTools.isWifiConnected(this);
			imageLoader.loadImage(item.getImage(), wifiAvilable, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					imageView.setImageBitmap(imageDrawable);
				}
			}, false);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A real link opens in WebViewActivity; a null or empty link, or "#", falls
					// through to fetching the picture from the server.
					if (item.getUrl() != null && item.getUrl().length() > 0 && !"#".equals(item.getUrl())) {
						Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
						Bundle b = new Bundle();
						b.putString("url", item.getUrl());
						intent.putExtras(b);
						startActivity(intent);
					} else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The ids come from currentIndex, and missing neighbours become empty
						// strings; for example, ids [5, 8, 9] with currentIndex 0 send preid "",
						// id 5 and nextid 8.
						if (currentIndex == 0) {
							params.add(new BasicNameValuePair("preid", ""));
						} else {
							params.add(new BasicNameValuePair("preid", flipperIdsList.get(currentIndex - 1) + ""));
						}
						params.add(new BasicNameValuePair("id", flipperIdsList.get(currentIndex) + ""));
						if (currentIndex == flipperIdsList.size() - 1) {
							params.add(new BasicNameValuePair("nextid", ""));
						} else {
							params.add(new BasicNameValuePair("nextid", flipperIdsList.get(currentIndex + 1) + ""));
						}
						WebTask task = new WebTask(MainActivity.this, "get_pic_item", new OnReturnListener() {

							@Override
							public void onSuccess(Object result) {
								String res = (String) result;
								Intent intent = new Intent(MainActivity.this, ContentActivity.class);
								final Bundle b = new Bundle();
								b.putString("content", res);
								// The key spelling "positon" stands as written; whatever reads
								// this bundle must use the same key.
								b.putInt("positon", currentIndex);
								b.putString("ids", gson.toJson(flipperIdsList));
								intent.putExtras(b);
								startActivity(intent);
							}

							@Override
							public void onNetworkFail(Throwable error, String content) {
								Toast.makeText(MainActivity.this, content, Toast.LENGTH_SHORT).show();
							}

						});
						task.execute(params);
					}
				}
			});
			viewPagerList.add(imageView);
		}
		// initDot needs viewPagerList to be filled already. Because setCurrentItem runs before
		// setListener registers the page listener, the start page fires no onPageSelected, and
		// initDot has already selected dot 0.
		initDot();
		MyPagerAdapter adapter = new MyPagerAdapter(viewPagerList);
		viewPager.setAdapter(adapter);
		// Starts far from zero. onPageSelected reduces positions modulo the image count, so the
		// start is rounded down to a multiple of the count, which maps to index 0.
		viewPager.setCurrentItem(1073741824 - 1073741824 % viewPagerList.size());
		// Replaces the 200dp height with the 2:1 height computed from the screen width.
		viewPager.getLayoutParams().height = imageHeight;
		// setMenuGridData replaces menuGridList with a new list, so it must run before the
		// SimpleAdapter is bound to that list.
		setMenuGridData();
		menuGrid = (GridView) findViewById(R.id.menuGrid);
		SimpleAdapter menuGridAdapter = new SimpleAdapter(this, menuGridList, R.layout.menugriditem, new String[] { "image", "title" }, new int[] { R.id.menuGridImage, R.id.menuGridTitle });
		menuGrid.setAdapter(menuGridAdapter);
		remenGrid = (MyGridView) findViewById(R.id.remenGrid);
		RemenGridAdapter remenAdapter = new RemenGridAdapter(this, content.getRemen());
		remenGrid.setAdapter(remenAdapter);
		tuijianGrid = (MyGridView) findViewById(R.id.tuijianGrid);
		TuijianAdapter tuijianAdapter = new TuijianAdapter(this, content.getTuijian());
		tuijianGrid.setAdapter(tuijianAdapter);
	}

	/**
	 * Requires the indicator layout to already hold at least one child per flipper item, because
	 * getChildAt returns null past the last child; each dot is tagged with its index.
	 */
	private void initDot() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.viewPagerIndicator);
		dots = new ImageView[content.getFlipper().size()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) layout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);

	}

	private void setCurrentDot(int position) {
		// Ignores positions that are out of range or unchanged, so the swap below never disables
		// and then re-enables the same dot.
		if (position < 0 || position > viewPagerList.size() - 1 || currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// onTouch consumes ACTION_MOVE, so drags on the three grids are swallowed while taps still
		// reach the item click listeners.
		menuGrid.setOnTouchListener(this);
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, final int position, long id) {
				// The last menu entry is settings, so it opens SettingActivity instead of
				// requesting a category.
				if (position == menuGridList.size() - 1) {
					Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					startActivity(intent);
				} else {
					final Map<String, Object> item = menuGridList.get(position);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The map stores Object, so the cast unboxes the Integer category id before it
					// is sent as "cat".
					params.add(new BasicNameValuePair("cat", (int) item.get("id") + ""));
					WebTask menuTask = new WebTask(MainActivity.this, "get_pic_list", new OnReturnListener() {

						@Override
						public void onSuccess(Object result) {
							String res = (String) result;
							Intent intent = new Intent(MainActivity.this, PhotoListActivity.class);
							final Bundle b = new Bundle();
							b.putString("content", res);
							b.putInt("id", (int) item.get("id"));
							int titleId = (int) item.get("id");
							b.putString("title", idToTitle(titleId));
							intent.putExtras(b);
							startActivity(intent);
						}

						@Override
						public void onNetworkFail(Throwable error, String content) {
							Toast.makeText(MainActivity.this, content, Toast.LENGTH_SHORT).show();
						}
					});
					menuTask.execute(params);
				}
			}
		});
		remenGrid.setOnTouchListener(this);
		remenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, final int position, long id) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Uses the same preid/id/nextid scheme as the carousel, but it is keyed by the
				// tapped grid position.
				if (position == 0) {
					params.add(new BasicNameValuePair("preid", ""));
				} else {
					params.add(new BasicNameValuePair("preid", remenIdsList.get(position - 1) + ""));
				}
				params.add(new BasicNameValuePair("id", remenIdsList.get(position) + ""));
				if (position == remenIdsList.size() - 1) {
					params.add(new BasicNameValuePair("nextid", ""));
				} else {
					params.add(new BasicNameValuePair("nextid", remenIdsList.get(position + 1) + ""));
				}

				WebTask task = new WebTask(MainActivity.this, "get_pic_item", new OnReturnListener() {

					@Override
					public void onSuccess(Object result) {
						String res = (String) result;
						Intent intent = new Intent(MainActivity.this, ContentActivity.class);
						final Bundle b = new Bundle();
						b.putString("content", res);
						b.putInt("positon", position);
						b.putString("ids", gson.toJson(remenIdsList));
						intent.putExtras(b);
						startActivity(intent);
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
						Toast.makeText(MainActivity.this, content, Toast.LENGTH_SHORT).show();
					}
				});
				task.execute(params);
			}
		});
		tuijianGrid.setOnTouchListener(this);
		tuijianGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				AuthorItem item = content.getTuijian().get(position);
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				Bundle b = new Bundle();
				// The selected author is serialized back to JSON and handed to SearchActivity.
				b.putString("content", gson.toJson(item));
				intent.putExtras(b);
				startActivity(intent);
			}
		});

	}

	/**
	 * Builds eight entries in display order, where "id" is the category sent as cat and "image" is
	 * a drawable resource. The settings entry must stay last, because the click handler checks for
	 * the last position.
	 */
	public void setMenuGridData() {
		menuGridList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item = new HashMap<String, Object>();
		item.put("id", 59);
		item.put("title", "婚纱");
		item.put("image", R.drawable.hunsha);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 60);
		item.put("title", "写真");
		item.put("image", R.drawable.xiezhen);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 61);
		item.put("title", "儿童");
		item.put("image", R.drawable.ertong);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 63);
		item.put("title", "化妆");
		item.put("image", R.drawable.huazhuang);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 64);
		item.put("title", "数码");
		item.put("image", R.drawable.shuma);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 134);
		item.put("title", "跟拍");
		item.put("image", R.drawable.genpai);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 67);
		item.put("title", "插画");
		item.put("image", R.drawable.chahua);
		menuGridList.add(item);
		item = new HashMap<String, Object>();
		item.put("id", 11);
		item.put("title", "设置");
		item.put("image", R.drawable.shezhi);
		menuGridList.add(item);
	}

	/**
	 * Time of the last back press that showed the toast; it starts at 0, so the first press always
	 * shows the toast.
	 */
	long touchTime;

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reduces the large adapter position to an image index; with 3 images, the start
			// position 1073741823 gives 0 and 1073741825 gives 2. The check below corrects a
			// negative remainder, because Java's % keeps the sign of the left operand.
			int page = position % viewPagerList.size();
			if (page < 0) {
				page += viewPagerList.size();
			}
			setCurrentDot(page);
		}
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// A second press counts only within 2000 ms of the first; otherwise the window restarts.
		if (nowTime - touchTime > 2000) {
			Toast.makeText(MainActivity.this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
			touchTime = System.currentTimeMillis();
		} else {
			// When the inherited autoClearMemory flag is set, the Hgmt folder on external storage
			// is deleted before exiting.
			if (autoClearMemory) {
				PublicTools.del(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Hgmt");
			}
			System.exit(0);
			Intent endIntent = new Intent(Intent.ACTION_MAIN);
			endIntent.addCategory(Intent.CATEGORY_HOME);
			endIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(endIntent);
			//kill后台进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private String idToTitle(int id) {
		// Unknown ids, such as the settings id 11, get an empty title.
		String title = "";
		switch (id) {
		case 59:
			title = "婚纱摄影";
			break;
		case 60:
			title = "写真摄影";
			break;
		case 61:
			title = "儿童摄影";
			break;
		case 62:
			title = "人体摄影";
			break;
		case 63:
			title = "化妆造型";
			break;
		case 64:
			title = "数码后期";
			break;
		case 67:
			title = "插画欣赏";
			break;
		case 134:
			title = "婚礼跟拍";
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true only for moves consumes drags, while down and up events still produce
		// clicks.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		else
			return false;
	}
}
