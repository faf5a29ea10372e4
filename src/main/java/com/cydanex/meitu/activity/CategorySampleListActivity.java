/*
 * Shows sample works for one category as swipeable tabs, with one list fragment per sub-category,
 * under a collapsing app bar that has a fixed banner. The category arrives as JSON in the
 * launching intent. onCreate decodes it, then posts a page-0 request. MyHandler receives the
 * reply, decrypts it with RSAUtil.segDecode, parses it and hands it to setCategoryListModel, which
 * builds the tabs. The same reply may carry share data, which the toolbar share action needs
 * before it will open a dialog; the dialog's rows route through onClick into share, which posts a
 * web link with the Umeng ShareAction.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CategoryListPagerAdapterNoDestroy;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.CategorySimpleListFragment;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.model.CategoryListModel;
import com.cydanex.meitu.model.ShareData;
import com.cydanex.meitu.model.TagModel;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySampleListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra key under which show stores the category as JSON and onCreate reads it back.
     */
    private static final String CATEGORY = "category";
    TabLayout tabs;
    ViewPager vp;
    Category mCategory;
    CategoryListModel mCategoryListModel;
    private AppBarLayout appBarLayout;

    MyHandler mHandler;
    /**
     * The what code that MyHandler matches to recognise the works/sample reply.
     */
    private static final int LOADCATEGORYDATA = 1000;

    /**
     * Serialises the category with GsonUtil so it travels as one string extra; onCreate must
     * decode it with the same key and class.
     */
    public static void show(Context context, Category category){
        Intent intent = new Intent(context, CategorySampleListActivity.class);
        intent.putExtra(CATEGORY, GsonUtil.toJson(category));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorysamplelist);
        // Must be decoded before setTitle and before any tab fragment is built, since both read
        // the category's name and id.
        mCategory = GsonUtil.fromJson(getIntent().getStringExtra(CATEGORY), Category.class);
        // Created before loadCategoryData so the request has a handler to post its reply to.
        mHandler = new MyHandler(this);
        setTitle(mCategory.getName());
        initViews();
        loadCategoryData();
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void initViews(){
        tabs = findViewById(R.id.tabs);
        vp = findViewById(R.id.vp);
        appBarLayout = findViewById(R.id.layout_appbar);
        // Lets the layout draw under a transparent status bar, and light mode keeps the status bar
        // icons readable on a light background.
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);

        findViewById(R.id.iv_back).setOnClickListener(view -> {
            onBackPressed();
        });

        // The banner target is built in code with type h5, so a tap takes the h5 branch below and
        // passes the whole model to ActiveWebActivity.
        AdModel adModel = new AdModel();
        adModel.setTitle("样片展商诚邀广大样片商入驻");
        adModel.setType("h5");
        adModel.setId("http://photo.example/v1/site/sample-info");
        adModel.setImg("https://images.example/backend/2021/09/08/l_1631068687_GZaSU1jc.jpg");
        // Dispatches on the model's type: user, works, activity, article and browser each open a
        // different screen, and an unknown type does nothing.
        findViewById(R.id.simple_ad).setOnClickListener(v ->  {
            String type = adModel.getType();
            if("user".equals(type)){
                MyHomePageActivity.show(this, adModel.getId());
            }else if("works".equals(type)){
                ContentActivity.show(this, adModel.getId(), 1);
            }else if("activity".equals(type)){
                ActiveDetailActivity.show(this, adModel.getId(), adModel.getTitle());
            }else if("h5".equals(type)){
                ActiveWebActivity.show(this, adModel);
            }else if("article".equals(type)){
                ContentActivity.show(this, adModel.getId(), 2);
            }else if("browser".equals(type)){
                AdUtils.goToWebBrowser(adModel, this);
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Gives the fraction of the app bar that is collapsed. The offset is 0 when fully
                // expanded and -totalScrollRange when fully collapsed, so -150 of 300 gives 0.5,
                // and the toolbar becomes half-opaque white with a half-opaque black title.
                Float scaleY = Math.abs(offset *1.0f) /(appBarLayout.getTotalScrollRange());
                mToolbar.setBackgroundColor(changeAlpha(Color.WHITE,scaleY));
                toolbar_title.setTextColor(changeAlpha(Color.BLACK,scaleY));

            }
        });

        ((Toolbar)findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Share opens only after share data has come with the category reply. The dialog
                // is built on first use and reused afterwards.
                if(menuItem.getItemId()==R.id.action_active_share){
                    if(activeInfo!=null) {
                        if (shareDialog == null) {
                            createShareDialog();
                        }
                        shareDialog.show();
                    }
                }
                // Returns true for every item, so the click counts as consumed even when it is not
                // the share action.
                return true;
            }
        });
    }

    /**
     * Keeps the colour's RGB and scales only its alpha. For white (alpha 255) and fraction 0.5,
     * alpha becomes (int) 127.5 = 127.
     */
    public int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    protected void loadCategoryData(){
        Map<String, String> params = new HashMap<>();
        // Only page 0 is requested; the reply is read for its sub-category list and its share
        // data.
        params.put("page", "0");
        OKHttpUtils mOKHttpUtils = new OKHttpUtils("works/sample", LOADCATEGORYDATA, params);
        mOKHttpUtils.postRequest(mHandler);
    }

    /**
     * Builds the tab pager from the parsed reply: one fragment per sub-category, and every
     * fragment shares this screen's category id and name.
     */
    protected void setCategoryListModel(CategoryListModel mCategoryListModel){
        this.mCategoryListModel = mCategoryListModel;

        TagModel tagModel = new TagModel();
        tagModel.setName("全部");
        tagModel.setId("-1");
        // Inserts an extra entry named 全部 with id -1 at index 0, so fragment i and tab i both
        // match getCateList().get(i). A reply with three sub-categories therefore gives four tabs.
        // The model's own list is changed in place, so each call adds one more such entry.
        this.mCategoryListModel.getCateList().add(0, tagModel);

        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < this.mCategoryListModel.getCateList().size(); i++) {
            fragments.add(CategorySimpleListFragment.newInstance(mCategory.getId(), mCategory.getName(), this.mCategoryListModel.getCateList().get(i)));
        }

        CategoryListPagerAdapterNoDestroy categoryListPagerAdapter = new CategoryListPagerAdapterNoDestroy(this, fragments, mCategoryListModel.getCateList());
        vp.setAdapter(categoryListPagerAdapter);
        tabs.setupWithViewPager(vp);
        // setupWithViewPager has just made one tab per adapter page, and each tab gets the
        // adapter's custom view. Tab 0 is styled as selected here by hand because the selection
        // listener is added after this loop and so never styles the first tab.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View view = categoryListPagerAdapter.getTabView(i);
            TabLayout.Tab tabAt = tabs.getTabAt(i);
            if (i == 0) {
                TextView tv_tab_title = view.findViewById(R.id.tv_tab_title);
                tv_tab_title.setTextColor(ContextCompat.getColor(this, R.color.black));
                tv_tab_title.setTextSize(15);
            }
            tabAt.setCustomView(view);
        }
        // From here on, selecting a tab turns its title black at size 15, and leaving a tab turns
        // it back to grey at size 13.
        tabs.addOnTabSelectedListener(new MyTabSelectedListener());

        // activeInfo stays null when the reply has no share data, and then the share menu item
        // does nothing.
        if(mCategoryListModel.getShareData()!=null) {
            this.activeInfo = mCategoryListModel.getShareData();
        }
    }

    /**
     * Share payload from the category reply; share reads its url, title, description and image.
     */
    ShareData activeInfo;

    //分享
    Dialog shareDialog;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds action_active_share, the item the toolbar's menu listener
        // reacts to.
        getMenuInflater().inflate(R.menu.menu_active_share, menu);
        return true;
    }

    /**
     * Restyles the custom tab views so that only the selected title is black and larger.
     */
    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            View view = tab.getCustomView();
            // Every tab's custom view is set in setCategoryListModel before this listener is
            // added, so getCustomView returns it here.
            TextView tv_tab_title = view.findViewById(R.id.tv_tab_title);
            tv_tab_title.setTextColor(ContextCompat.getColor(CategorySampleListActivity.this, R.color.black));
            tv_tab_title.setTextSize(15);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            TextView tv_tab_title = view.findViewById(R.id.tv_tab_title);
            tv_tab_title.setTextColor(ContextCompat.getColor(CategorySampleListActivity.this, R.color.sixsixsix));
            tv_tab_title.setTextSize(13);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private static final int SHARETAG = 2000;
    /**
     * Builds the dialog once. The five platform rows all route to this activity's onClick, the
     * report and delete rows are hidden, and cancel only dismisses.
     */
    protected void createShareDialog() {
        //自定义view
        View view = View.inflate(this, R.layout.dialog_share, null);
        view.findViewById(R.id.layout_wechat).setOnClickListener(this);
        view.findViewById(R.id.layout_circle).setOnClickListener(this);
        view.findViewById(R.id.layout_weibo).setOnClickListener(this);
        view.findViewById(R.id.layout_qq).setOnClickListener(this);
        view.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        view.findViewById(R.id.layout_report).setVisibility(View.GONE);
        view.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

        // Stored in the field that onMenuItemClick and onDestroy check, so later opens reuse this
        // instance.
        shareDialog = DialogUtils.getInstance(this).customDialog(view);
    }

    @Override
    public void onClick(View v) {
        // Maps each dialog row to a Umeng platform; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_weibo:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.layout_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
    }

    protected void share(SHARE_MEDIA shareMedia) {
        // Needs activeInfo to be set; the menu guard makes sure of this before the dialog can
        // open.
        UMWeb web = new UMWeb(activeInfo.getUrl());
        web.setTitle(activeInfo.getTitle());
        // An empty or null description is replaced by an empty string rather than left unset.
        if (!TextUtils.isEmpty(activeInfo.getDescription())) {
            web.setDescription(activeInfo.getDescription());
        } else {
            web.setDescription("");
        }
        UMImage image = new UMImage(this, activeInfo.getImage());
        web.setThumb(image);
        new ShareAction(this).setPlatform(shareMedia)
                .setCallback(shareListener)
                .withText(web.getTitle())
                .withMedia(web)
                .share();
        // Closes the dialog right after the share is handed off; the outcome comes later through
        // the shareListener toasts.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Shows a toast for success, failure or cancel; onStart shows nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            HGToast.makeText(CategorySampleListActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            HGToast.makeText(CategorySampleListActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            HGToast.makeText(CategorySampleListActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Holds the activity through a weak reference and receives the request replies on the thread
     * that created it in onCreate.
     */
    private class MyHandler extends Handler {
        WeakReference<CategorySampleListActivity> mActivity;

        private MyHandler(CategorySampleListActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            CategorySampleListActivity activity = mActivity.get();
            switch (msg.what) {
                case LOADCATEGORYDATA:
                    // Hides the progress dialog first, on both the success code and the failure
                    // code.
                    hideProgressDialog();
                    BaseObject categoryObject = (BaseObject) msg.obj;
                    // Only String data is handled. It is decrypted with RSAUtil.segDecode and then
                    // parsed. Other data types are dropped silently, and a decrypt or parse
                    // failure is logged and reported to the user with a toast.
                    if(categoryObject.getData() instanceof String){
                        try {
                            String decodeString = RSAUtil.segDecode((String)categoryObject.getData());
                            MyLog.Log("LOADCATEGORYDATA", decodeString);
                            activity.setCategoryListModel(GsonUtil.fromJson(decodeString, CategoryListModel.class));
                        }catch (Exception e){
                            MyLog.e("解密失败", e.getMessage());
                            if (activity != null) {
                                HGToast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                // -1 is the failure code. msg.obj is taken as a message string and shown only when
                // it is non-empty.
                case -1:
                    hideProgressDialog();
                    String failedMessage = (String) msg.obj;
                    if (!TextUtils.isEmpty(failedMessage)) {
                        HGToast.makeText(activity, failedMessage, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
