/*
 * Shows one album of images as a swipeable pager, with extra pages at either end that open the
 * neighbouring album, plus like, favourite and share controls. The launching Intent supplies the
 * album as JSON, the ordered list of album ids and this album's index in that list. onCreate
 * parses these, and initView builds every view and listener from them. Moving to a neighbouring
 * album fetches it with get_pic_item, starts a fresh instance with the index moved by one and the
 * same id list, then finishes this one. Favourites are kept as a JSON map in sp under
 * "collections", keyed by album id.
 */
package com.minovan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.minovan.base.bo.ContentItem;
import com.minovan.util.PublicTools;
import com.minovan.util.net.AsyncImageLoader;
import com.minovan.util.net.OnReturnListener;
import com.minovan.util.net.WebTask;
import com.minovan.view.HackyViewPager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ContentActivity extends BaseActivity {

	HackyViewPager contentPager;
	/**
	 * Ids of every album in browsing order; position indexes the one shown, and the edge pages
	 * open the albums at position-1 and position+1.
	 */
	List<String> idsList;

	ContentItem content;
	TextView contentView;
	List<View> imageViews = new ArrayList<View>();
	/**
	 * Index of this album in idsList. 0 means there is no previous album, and idsList.size()-1
	 * means there is no next album.
	 */
	int position;
	ImageView zan, collect,fenxiang;
	TextView zanNum, liulanNum;
	ProgressBar loadingBar;
	/**
	 * True when position is not 0, meaning page 0 is the previous-album page and image i sits at
	 * page i+1.
	 */
	boolean hasFirst;
	/**
	 * Cleared only when a like request succeeds; after that, taps only show the already-liked
	 * toast.
	 */
	boolean zanAble = true;
	/**
	 * Passed on to every album opened from the edge pages, so a hidden menu stays hidden while
	 * navigating.
	 */
	boolean menuAble = true;
	/**
	 * Whether idsList.get(position) is a key of the stored collections map; it sets the collect
	 * icon and decides whether a tap adds or removes.
	 */
	boolean isCollected = false;
	/**
	 * Local cache path of the first image, assigned only by the share button's handler;
	 * addWXPlatform reads it.
	 */
	String imagePath;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String result = b.getString("content");
			content = gson.fromJson(result, new TypeToken<ContentItem>() {
			}.getType());
			// The key is spelled "positon" here and in both places that start the next instance,
			// so all three must change together.
			position = b.getInt("positon");
			idsList = gson.fromJson(b.getString("ids"),
					new TypeToken<List<String>>() {
					}.getType());
			menuAble = b.getBoolean("menuAble", true);
			// A missing or empty stored map skips the check below, leaving isCollected at its
			// default false.
			Map<String, Map<String, String>> collections = gson.fromJson(
					sp.getStringValue("collections"),
					new TypeToken<Map<String, Map<String, String>>>() {
					}.getType());
			if (collections != null && collections.size() > 0) {
				if (collections.containsKey(idsList.get(position))) {
					isCollected = true;
				} else {
					isCollected = false;
				}
			}
		}
		// initView dereferences content and idsList, so it must run after the extras are parsed
		// above.
		initView();
	}

	@Override
	protected void addQQQZonePlatform() {
		// 添加QQ支持
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// Only the QQ handler gets the album URL as its target; the QZone handler below is
		// registered without one.
		qqSsoHandler.setTargetUrl(content.getUrl());
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
		
	}

	@Override
	protected void addWXPlatform() {
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的appId， 参数3为开发者在微信开放平台注册的appKey.
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.setTargetUrl(content.getUrl());
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setTargetUrl(content.getUrl());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// The Moments content gets its own title, text and image, chosen as in the share button:
		// the cached local copy when present, else the first image URL.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle("来自黑光图库");
		circleMedia.setShareContent("#黑光图库#"+content.getTitle()+":" + content.getUrl());
		// imagePath stays null until the share button has been tapped, and new File(null) throws
		// NullPointerException, so this method must run after that handler assigns it.
		File file = new File(imagePath);
		if (file.exists()) {
			circleMedia.setShareImage(new UMImage(this, BitmapFactory.decodeFile(imagePath)));
		} else {
			circleMedia.setShareImage(new UMImage(this, content.getImages()[0]));
		}
		circleMedia.setTargetUrl(content.getUrl());
		mController.setShareMedia(circleMedia);
	}

	@Override
	protected void initView() {
		super.initView();
		if (!menuAble) {
			menu.setVisibility(View.GONE);
		}
		setTitle(content.getTitle());
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		fenxiang = (ImageView) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] imageArray = content.getImages()[0].split("/");
				String imageDir = AsyncImageLoader.LocalPicPath + "/" + imageArray[imageArray.length - 3] + "/"
						+ imageArray[imageArray.length - 2];
				String imageName = imageArray[imageArray.length - 1] + "mt";
				imagePath = imageDir + "/" + imageName;
				
				mController.setShareContent("#黑光图库#"+content.getTitle()+":" + content.getUrl());
				File file = new File(imagePath);
				// A cached file is decoded and shared as a bitmap; otherwise the SDK is handed the
				// remote URL.
				if (file.exists()) {
					mController.setShareMedia(new UMImage(ContentActivity.this, BitmapFactory.decodeFile(imagePath)));
				} else {
					mController.setShareMedia(new UMImage(ContentActivity.this, content.getImages()[0]));
				}
				// Platform setup comes after imagePath is assigned, because addWXPlatform builds a
				// File from it.
				configPlatforms();
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				mController.openShare(ContentActivity.this, false);
			}
		});
		liulanNum = (TextView) findViewById(R.id.liulanNum);
		liulanNum.setText(content.getLiulan());
		zanNum = (TextView) findViewById(R.id.zanNum);
		zanNum.setText(content.getZan());
		zan = (ImageView) findViewById(R.id.zan);
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zanAble) {
					// 加1的动画效果
					final TextView addone = (TextView) findViewById(R.id.addone);
					addone.setVisibility(View.VISIBLE);
					// The +1 label hides itself after 1000 ms, whatever the request's outcome.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							addone.setVisibility(View.GONE);

						}
					}, 1000);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", idsList
							.get(position)));
					WebTask task = new WebTask(ContentActivity.this,
							"set_pic_fav", new OnReturnListener() {

								@Override
								public void onSuccess(Object result) {
									// The count is read back from the label, so the label must
									// hold a plain integer or Integer.parseInt throws
									// NumberFormatException. A label of 12 becomes 13.
									int zanN = Integer.parseInt(zanNum.getText()
											.toString());
									zanN = zanN + 1;
									zanNum.setText("" + zanN);
									// Only a successful reply flips zanAble and fills the icon, so
									// a failed request leaves liking enabled.
									zanAble = !zanAble;
									zan.setImageResource(R.drawable.zanfill);
								}

								@Override
								public void onNetworkFail(Throwable error,
										String content) {
									// Here content is the failure message parameter, which shadows
									// the ContentItem field.
									Toast.makeText(ContentActivity.this,
											content, Toast.LENGTH_SHORT).show();
								}
							});
					task.execute(params);
				} else {
					Toast.makeText(ContentActivity.this, "您已经赞过了",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		contentView = (TextView) findViewById(R.id.content);
		// The description is appended only when it is non-null and non-empty; otherwise only the
		// author is shown.
		if (content.getJieshao() != null && content.getJieshao().length() > 0) {
			contentView.setText("作者：" + content.getZuozhe() + "  描述："
					+ content.getJieshao());
		} else {
			contentView.setText("作者：" + content.getZuozhe());
		}
		contentPager = (HackyViewPager) findViewById(R.id.contentPager);
		contentPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		final boolean wifiAvilable = PublicTools
				.isWifiConnected(ContentActivity.this);
		if (position != 0) {
			hasFirst = true;
		}
		final LayoutInflater inflater = LayoutInflater.from(this);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Page count is the images plus one page for each neighbouring album. A single-id
				// list gets just the images, the first or last album gets one extra page, and a
				// middle album gets two. For example, 3 ids, position 1 and 4 images give 6 pages:
				// previous page 0, images 1-4 and next page 5.
				if (idsList.size() - 1 == 0) {
					return content.getImages().length;
				}
				if ((position == 0 && position != idsList.size() - 1)
						|| (position != 0 && (position == idsList.size() - 1))) {
					return content.getImages().length + 1;
				} else {
					return content.getImages().length + 2;
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// This position parameter shadows the field and is the page index.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int pos) {
				// pos is the page index; inside this method position still means the album's index
				// in idsList.
				View view = null;
				if (position != 0 && pos == 0) {// 第一张
					view = (RelativeLayout) inflater.inflate(R.layout.firstpagger, null);
					Button preBtn = (Button) view.findViewById(R.id.firstBtn);
					TextView firstTv = (TextView) view
							.findViewById(R.id.fistText);
					if (content.getPrepic() != null
							&& content.getPrepic().length() > 0) {
						final ImageView preImageView = (ImageView) view
								.findViewById(R.id.prePic);
						boolean b = PublicTools
								.isWifiConnected(ContentActivity.this);
						// The neighbouring album's thumbnail is fetched only when prepic is
						// non-empty, using the Wi-Fi state at the moment the page is built.
						imageLoader.loadImage(content.getPrepic(), b,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										preImageView
												.setImageBitmap(imageDrawable);
									}
								}, true);
					}

					firstTv.setText("点击查看上一图集");
					preBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// preid names the album before the target. It is empty when the target
							// is index 0, else ids[position-2]. With position 1 this sends preid
							// "", id ids[0] and nextid ids[1].
							if (position - 1 == 0) {
								params.add(new BasicNameValuePair("preid", ""));
							} else {
								params.add(new BasicNameValuePair("preid",
										idsList.get(position - 2)));
							}
							params.add(new BasicNameValuePair("id", idsList
									.get(position - 1)));
							params.add(new BasicNameValuePair("nextid", idsList
									.get(position)));
							WebTask task = new WebTask(ContentActivity.this,
									"get_pic_item", new OnReturnListener() {

										@Override
										public void onSuccess(Object result) {
											String res = (String) result;
											// The fetched JSON becomes the new instance's content
											// with index position-1 and the same id list, and
											// finishing this instance means Back does not return
											// to it.
											Intent intent = new Intent(
													ContentActivity.this,
													ContentActivity.class);
											Bundle b = new Bundle();
											b.putString("content", res);
											b.putInt("positon", position - 1);
											b.putString("ids",
													gson.toJson(idsList));
											b.putBoolean("menuAble", menuAble);
											intent.putExtras(b);
											startActivity(intent);
											ContentActivity.this.finish();
										}

										@Override
										public void onNetworkFail(
												Throwable error, String content) {
											Toast.makeText(ContentActivity.this,
													content, Toast.LENGTH_SHORT)
													.show();
										}
									});
							task.execute(params);
						}
					});
					container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				} else if ((position != idsList.size() - 1 && pos == content
						.getImages().length + 1 && hasFirst)
						|| position != idsList.size() - 1
						&& pos == content.getImages().length && !hasFirst) {// 判断最后一张
					// Reached only when this is not the last album, at page images.length+1 with a
					// previous page or at images.length without one. With 4 images and hasFirst,
					// that is page 5.
					view = (RelativeLayout) inflater.inflate(R.layout.lastpagger, null);
					Button nextBtn = (Button) view.findViewById(R.id.lastBtn);
					TextView lastTv = (TextView) view.findViewById(R.id.lastText);
					if (content.getNextpic() != null
							&& content.getNextpic().length() > 0) {
						final ImageView nextImageView = (ImageView) view
								.findViewById(R.id.nextPic);
						boolean b = PublicTools
								.isWifiConnected(ContentActivity.this);
						imageLoader.loadImage(content.getNextpic(), b,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										nextImageView
												.setImageBitmap(imageDrawable);
									}
								}, true);
					}
					lastTv.setText("点击查看下一图集");
					nextBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("preid", idsList
									.get(position)));
							params.add(new BasicNameValuePair("id", idsList
									.get(position + 1)));
							// Mirrors the previous-album request: nextid is empty when the target
							// is the last id, else ids[position+2].
							if (position + 1 == idsList.size() - 1) {
								params.add(new BasicNameValuePair("nextid", ""));
							} else {
								params.add(new BasicNameValuePair("nextid",
										idsList.get(position + 2)));
							}
							WebTask task = new WebTask(ContentActivity.this,
									"get_pic_item", new OnReturnListener() {

										@Override
										public void onSuccess(Object result) {
											String res = (String) result;
											Intent intent = new Intent(
													ContentActivity.this,
													ContentActivity.class);
											Bundle b = new Bundle();
											b.putString("content", res);
											// Same hand-off as the previous-album button, with the
											// index moved forward by one.
											b.putInt("positon", position + 1);
											b.putString("ids",
													gson.toJson(idsList));
											b.putBoolean("menuAble", menuAble);
											intent.putExtras(b);
											startActivity(intent);
											ContentActivity.this.finish();
										}

										@Override
										public void onNetworkFail(
												Throwable error, String content) {
											Toast.makeText(ContentActivity.this,
													content, Toast.LENGTH_SHORT)
													.show();
										}
									});
							task.execute(params);
						}
					});
					container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					final PhotoView photoView = new PhotoView(
							ContentActivity.this);
					// The placeholder stays until the loader's callback delivers the bitmap.
					photoView.setImageResource(R.drawable.bigload);
					// With a previous page every image shifts right by one, so page pos shows
					// images[pos-1].
					if (hasFirst) {
						imageLoader.loadImage(
								content.getImages()[pos - 1],
								wifiAvilable,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										if (photoView != null) {
											// loadingBar is a single view shared by all pages. Any
											// page's finished load hides it, and building any page
											// whose file is not cached shows it, including
											// neighbouring pages the pager builds ahead of the
											// current one.
											loadingBar.setVisibility(View.GONE);
											photoView
													.setImageBitmap(imageDrawable);
										}
									}
								}, true);
						// The loading bar check uses the file at images[pos - 1], the image shown
						// on this page.
						if (pos <= content.getImages().length) {
							if (!checkFile(content.getImages()[pos - 1])) {
								loadingBar.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Without a previous page, image i is page i; pos equal to images.length
						// is the next-album page handled above, so this bound only guards the
						// array index.
						if (pos < content.getImages().length) {
							imageLoader.loadImage(
									content.getImages()[pos],
									wifiAvilable,
									new AsyncImageLoader.ImageCallback() {

										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (photoView != null) {
												loadingBar
														.setVisibility(View.GONE);
												photoView
														.setImageBitmap(imageDrawable);
											}
										}
									}, true);
							// The loading bar check uses the file at images[pos], the image shown
							// on this page.
							if (pos >= 0) {
								if (!checkFile(content.getImages()[pos])) {
									loadingBar.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					// Tapping an image toggles the author and description caption.
					photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

						@Override
						public void onPhotoTap(View view, float x, float y) {
							if (contentView.getVisibility() == View.GONE) {
								contentView.setVisibility(View.VISIBLE);
							} else {
								contentView.setVisibility(View.GONE);
							}
						}
					});
					container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					view = photoView;
				}

				return view;
			}
		};
		contentPager.setAdapter(adapter);
		// Starting on page 1 skips the previous-album page, so the first image shows first.
		if (hasFirst) {
			contentPager.setCurrentItem(1);
		} else {
			contentPager.setCurrentItem(0);
		}

		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only the last album has no next-album page, so its final page is its last image;
				// selecting that page shows the toast.
				if (position == idsList.size() - 1
						&& arg0 == contentPager.getAdapter().getCount() - 1) {
					// 显示已经是最后一页
					Toast.makeText(ContentActivity.this, "当前为最后一页",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		collect = (ImageView) findViewById(R.id.collect);
		if (isCollected) {
			collect.setImageResource(R.drawable.collected);
		} else {
			collect.setImageResource(R.drawable.collect);
		}
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map is re-read on every tap rather than kept from onCreate, so entries
				// written since then survive when it is saved back.
				Map<String, Map<String, String>> collections = gson
						.fromJson(
								sp.getStringValue("collections"),
								new TypeToken<Map<String, Map<String, String>>>() {
								}.getType());
				if (collections == null) {
					collections = new HashMap<String, Map<String, String>>();
				}
				if (isCollected) {
					collections.remove(idsList.get(position));
					sp.putStringValue("collections", gson.toJson(collections));
					Toast.makeText(ContentActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
					collect.setImageResource(R.drawable.collect);
				} else {
					// Each entry stores thumb, id and title under the album id, the same key
					// onCreate tests.
					Map<String, String> item = new HashMap<String, String>();
					item.put("thumb", content.getThumb());
					item.put("id", idsList.get(position));
					item.put("title", content.getTitle());
					collections.put(idsList.get(position), item);
					sp.putStringValue("collections", gson.toJson(collections));
					Toast.makeText(ContentActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
					collect.setImageResource(R.drawable.collected);
				}
				// Flipped after either branch, so the next tap does the opposite action.
				isCollected = !isCollected;
			}
		});
	}

	/**
	 * Returns whether the cached copy of imageUrl exists, using the same path rule as the share
	 * handler; nothing is loaded.
	 */
	private boolean checkFile(String imageUrl) {
		String[] imageArray = imageUrl.split("/");
		String imageDir = AsyncImageLoader.LocalPicPath + "/" + imageArray[imageArray.length - 3] + "/"
				+ imageArray[imageArray.length - 2];
		String imageName = imageArray[imageArray.length - 1] + "mt";
		File file = new File(imageDir + "/" + imageName);
		return file.exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// The result is forwarded only when the share SDK returned a handler for this request
		// code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}
}
