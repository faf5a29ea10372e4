/*
 * Hosts the app's four-tab main screen. It swaps tab fragments in one shared container and routes
 * deep links from the launching intent to a tab or a notification screen. On creation it asks the
 * presenter for tab icons and sends five POST requests. Their replies reach MyHandler under a
 * message tag, where the payload is decoded with RSAUtil, parsed with GsonUtil and used to update
 * the unread dot, the update prompt, the ad popup, the guest user type or the home tabs. Tab state
 * lives in currentIndex and currentFragment, which changeFragment and changeViewState must keep in
 * step. onResume refreshes the dot and asks for a store rating once whenever the stored version
 * differs from the installed one.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.contract.IMainPresenter;
import com.cydanex.meitu.contract.IMainView;
import com.cydanex.meitu.fragment.DiscoverFragmentNew;
import com.cydanex.meitu.fragment.HomeFragment_old;
import com.cydanex.meitu.fragment.MessageFragment;
import com.cydanex.meitu.fragment.MyFragment;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.HasNewModel;
import com.cydanex.meitu.model.MainTabModel;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.model.ShowComment;
import com.cydanex.meitu.presenter.MainPresenter;
import com.cydanex.meitu.receiver.FinishPageReceiver;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MessageEvent;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.cydanex.meitu.util.ShowCommentDialog;
import com.cydanex.meitu.view.MyAlertDialog;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements View.OnClickListener, IMainView, EasyPermissions.PermissionCallbacks {
    /**
     * Message "what" codes for the network requests. Each OKHttpUtils call passes one, and
     * MyHandler switches on it to choose how to parse the reply.
     */
    private static final int HASNEWTAG = 1000;
    private static final int VERSIONTAG = 1001;
    private static final int ADTAG = 1002;
    private static final int GET_GUEST =1003;
    private static final int ISNEW_ALL=1004;
    private String[] storagePermission = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Shares the value 1001 with VERSIONTAG without clashing, because this one is matched in
     * permission callbacks and VERSIONTAG only in Handler messages.
     */
    private static final int PERMISSION_STORAGE_CODE = 1001;
    FragmentManager fragmentManager;
    private View homeLayout;
    private View discoverLayout;
    private View publishLayout;
    private View messageLayout;
    private View myLayout;
    private ImageView homeIv;
    private ImageView discoverIv;
    private ImageView publishIv;
    private ImageView messageIv;
    private ImageView myIv;
    /**
     * Index of the selected tab: 0 home, 1 discover, 2 message, 3 my. It starts at 0, so the first
     * changeFragment(0) call takes the same-tab branch and does nothing.
     */
    int currentIndex = 0;
    /**
     * changeFragment hides this fragment before showing the target, so it has to be set before any
     * tab switch; addListener sets it first.
     */
    Fragment currentFragment;
    AdModel adModel;
    Dialog versionDialog;
    private ImageView messageNodeIv;
    /**
     * "-1" means no deep link. MessageFragment receives this value when it is first created, and
     * the value is then reset to "-1".
     */
    String type = "-1";
    /**
     * Request code for PhotoMultiChoiceActivity. onActivityResult passes the picked photos on to
     * the publish screen.
     */
    private static final int INSERTPHOTOREQUESTCODE = 3000;
    /**
     * Launches without a type, so type stays "-1" and no deep-link routing runs.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * The type is mapped by onCreate or onNewIntent to a tab switch or a separate notification
     * screen.
     */
    public static void show(Context context, String type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    /**
     * typeId is read only for type "4", where it names the content opened in ContentActivity.
     */
    public static void show(Context context, String type, String typeId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // A missing or empty extra leaves type at "-1", which skips all of the routing further
        // down.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type"))) {
            type = intent.getStringExtra("type");
        }
        // The handler has to exist before the load calls below, since each request posts its reply
        // to it. It is built on the main thread, so replies are handled there.
        mHandler = new MyHandler(this);
        //registerReceiver
        registerReceiver(mReceiver, new IntentFilter("com.cydanex.meitu.action_page_finish"));
        fragmentManager = getSupportFragmentManager();
        // If the lookup fails, localVersion stays "", and both the rating check in onResume and
        // compareVersion then work with an empty version.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e("MainActivity", "获取版本号失败");
        }
        // Views must be bound before addListener, which sets click listeners and calls
        // changeViewState on them.
        initViews();
        addListener();
        // Icons arrive later through loadSuccess. Until then changeViewState only toggles the
        // selected state, because getMainTabModel returns null.
        mPresenter.loadTabIconData();

        // Each request is asynchronous, so replies can arrive in any order; MyHandler handles each
        // one on its own.
        loadVersionData();
        loadAdData();
        loadShowCommentState();
        loadGuestData();

        // Types "1" and "5" both open the message tab and "discover" opens tab 1. Types "2", "3",
        // "4" and "6" open another activity on top of this one, and any other value does nothing.
        if (!"-1".equals(type)) {
            if (type.equals("1")) {//消息页面
                changeFragment(2);
            } else if ("2".equals(type)) {//评论和获赞
                CommentNotifyActivity.show(this);
            } else if ("3".equals(type)) {//新增产品
                ProductNotifyActivity.show(this);
            } else if ("4".equals(type)) {//跳转详情页
                ContentActivity.show(this, intent.getStringExtra("typeId"), 1);
            } else if ("5".equals(type)) {//跳转我的消息页面通知界面

                changeFragment(2);
            } else if ("6".equals(type)) {//通知@
                AtMeNotifyActivity.show(this);
            } else if ("discover".equals(type)) {//跳转发现页面
                changeFragment(1);
            }
        }
        initJPush();
    }


    /**
     * 推送tag处理
     */
    private void initJPush() {
        // The alias is the session uid; both push calls pass sequence number 0.
        JPushInterface.setAlias(this, 0, ApplicationConst.session.getUid());
        // Tags are copied into a HashSet, so duplicates collapse. A null or empty tag list leaves
        // the push tags untouched.
        if (ApplicationConst.session.getTags() != null) {
            Set<String> tags = new HashSet<>(ApplicationConst.session.getTags());
            if (!tags.isEmpty()) {
                JPushInterface.setTags(this, 0, tags);
            }
        }
    }


    protected void showAdDialog(AdModel adModel) {
        // Kept in a field because the click listener below reads the ad from there, not from the
        // parameter.
        this.adModel = adModel;
        final Dialog dialog = new Dialog(this, R.style.voteDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vote, null);
        ImageView adImage = view.findViewById(R.id.iv_vote);
        Glide.with(this)
                .load(this.adModel.getImg())
                .into(adImage);
        // Routes on the ad type. "works" and "article" both open ContentActivity, with mode 1 and
        // 2 respectively. Any unlisted type only dismisses the popup.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("user".equals(MainActivity.this.adModel.getType())) {
                    MyHomePageActivity.show(MainActivity.this, MainActivity.this.adModel.getId());
                } else if ("works".equals(MainActivity.this.adModel.getType())) {
                    ContentActivity.show(MainActivity.this, MainActivity.this.adModel.getId(), 1);
                } else if ("activity".equals(MainActivity.this.adModel.getType())) {
                    ActiveDetailActivity.show(MainActivity.this, MainActivity.this.adModel.getId(), MainActivity.this.adModel.getTitle());
                } else if ("h5".equals(MainActivity.this.adModel.getType())) {
                    ActiveWebActivity.show(MainActivity.this, MainActivity.this.adModel);
                } else if ("article".equals(MainActivity.this.adModel.getType())) {
                    ContentActivity.show(MainActivity.this, MainActivity.this.adModel.getId(), 2);
                } else if ("browser".equals(MainActivity.this.adModel.getType())) {
                    AdUtils.goToWebBrowser(MainActivity.this.adModel, MainActivity.this);
                }
                dialog.dismiss();
            }
        });
        // A tap on the root view outside the image also closes the popup, matching
        // setCanceledOnTouchOutside.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // After show(), the window is stretched to fill the screen in both directions.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }


    protected void initViews() {
        homeLayout = findViewById(R.id.layout_home);
        discoverLayout = findViewById(R.id.layout_discover);
        publishLayout = findViewById(R.id.layout_publish);
        messageLayout = findViewById(R.id.layout_message);
        myLayout = findViewById(R.id.layout_my);
        homeIv = findViewById(R.id.iv_home);
        discoverIv = findViewById(R.id.iv_discover);
        publishIv = findViewById(R.id.iv_publish);
        messageIv = findViewById(R.id.iv_message);
        myIv = findViewById(R.id.iv_my);
        messageNodeIv = findViewById(R.id.iv_messageNode);
    }

    /**
     * Adds the "home" (HomeFragment_old) and "discover" (DiscoverFragmentNew) fragments up front,
     * with currentFragment pointing at the discover one. changeFragment uses that fragment for
     * index 0. The changeFragment(0) call here takes the same-tab branch because currentIndex is
     * already 0.
     */
    protected void addListener() {
        homeLayout.setOnClickListener(this);
        discoverLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        fragmentManager.beginTransaction().add(R.id.layout_mainContent, new HomeFragment_old(), "home").commit();
        currentFragment = new DiscoverFragmentNew();
        fragmentManager.beginTransaction().add(R.id.layout_mainContent, currentFragment, "discover").commit();
        changeViewState(0);
        changeFragment(0);
    }

    /**
     * Repeats the setup in addListener. When called with false, it returns early once
     * FragmentCount is above 1; that counter goes up on each what = -1 message in MyHandler.
     */
    private void initFragment(boolean changeFragment) {
        if(!changeFragment) {
            if (FragmentCount > 1) return;
        }
        fragmentManager.beginTransaction().add(R.id.layout_mainContent, new HomeFragment_old(), "home").commit();
        currentFragment = new DiscoverFragmentNew();
        fragmentManager.beginTransaction().add(R.id.layout_mainContent, currentFragment, "discover").commit();
        changeViewState(0);
        changeFragment(0);
    }

    @Override
    public void onClick(View v) {
        // The publish tab does not switch fragments. It opens OldPublishActivity with an empty
        // photo list, and currentIndex is left unchanged.
        switch (v.getId()) {
            case R.id.layout_home:
                changeFragment(0);
                break;
            case R.id.layout_discover:
                changeFragment(1);
                break;
            case R.id.layout_publish:
                OldPublishActivity.show(MainActivity.this, new ArrayList<PhotoBean>(), true);
                break;
            case R.id.layout_message:
                changeFragment(2);
                break;
            case R.id.layout_my:
                changeFragment(3);
                break;
            default:
                break;
        }
    }

    /**
     * EasyPermissions calls this again once every permission requested under code 1001 has been
     * granted.
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    private void choosePhoto() {
        PhotoMultiChoiceActivity.show(this,INSERTPHOTOREQUESTCODE,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and rerun any method annotated with the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the storage request with a permanently denied permission opens the settings dialog;
        // an ordinary denial shows nothing.
        if (PERMISSION_STORAGE_CODE == requestCode && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                    .setPositiveButton("去设置")
                    .setNegativeButton("取消")
                    .build().show();
        }
    }

    /**
     * Returns false for every permission, in place of the platform's answer.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return false;
    }


    /**
     * changeViewState runs while currentIndex still holds the old tab, so resetViewState clears
     * the old tab before the new one is highlighted. currentIndex and currentFragment are updated
     * only inside the matching case.
     */
    public void changeFragment(int changeIndex) {
        if (changeIndex != currentIndex) {
            changeViewState(changeIndex);
            Fragment fragment = null;
            switch (changeIndex) {
                case 0://首页
                    // Tab 0 shows the fragment tagged "discover". If that fragment is absent, a
                    // new one is added first and then shown.
                    fragment = fragmentManager.findFragmentByTag("discover");
                    if (fragment == null) {
                        fragment = new DiscoverFragmentNew();
                        fragmentManager.beginTransaction().add(R.id.layout_mainContent, fragment, "discover").commit();
                    }
                    // Hide and show happen in one transaction, so only the target fragment is left
                    // visible.
                    fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
                    currentFragment = fragment;
                    currentIndex = changeIndex;
                    break;
                case 1://发现
                    // Tab 1 shows the fragment tagged "home". The same-tab branch below casts this
                    // fragment to HomeFragment_old.
                    fragment = fragmentManager.findFragmentByTag("home");
                    if (fragment == null) {
                        fragment = new HomeFragment_old();
                        fragmentManager.beginTransaction().add(R.id.layout_mainContent, fragment, "home").commit();
                    }
                    fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
                    currentFragment = fragment;
                    currentIndex = changeIndex;
                    break;
                case 2://消息
                    // Opening the message tab hides the unread dot; setNewModel may show it again
                    // after the next badge load.
                    messageNodeIv.setVisibility(View.GONE);
                    fragment = fragmentManager.findFragmentByTag("message");
                    if (fragment == null) {
                        // The deep-link type is used once. For example, launching with type "5"
                        // creates MessageFragment.newInstance("5"), and type then becomes "-1".
                        fragment = MessageFragment.newInstance(type);
                        type="-1";
                        // On its first visit the fragment is added rather than shown, in the same
                        // transaction that hides the current one.
                        fragmentManager.beginTransaction().hide(currentFragment).add(R.id.layout_mainContent, fragment, "message").commit();
                    } else
                        fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
                    currentFragment = fragment;
                    currentIndex = changeIndex;
                    break;
                case 3://我的
                    fragment = fragmentManager.findFragmentByTag("my");
                    if (fragment == null) {
                        // MyFragment is created lazily on the first visit to tab 3 and reused
                        // afterwards.
                        fragment = new MyFragment();
                        fragmentManager.beginTransaction().hide(currentFragment).add(R.id.layout_mainContent, fragment, "my").commit();
                    } else
                        fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
                    currentFragment = fragment;
                    currentIndex = changeIndex;
                    break;
                default:
                    break;
            }
            changeTabColor(changeIndex);
        } else {
            // Tapping the selected tab again refreshes only tab 1. The cast holds because tab 1
            // always shows the "home" fragment, which is a HomeFragment_old wherever it is created
            // here.
            if (currentIndex == 1) {
                ((HomeFragment_old) currentFragment).refresh();
            }
        }
    }

    private void changeTabColor(int changeIndex) {
    }

    /**
     * Reads currentIndex, which is the tab being left. It clears that tab's selected state and, if
     * a tab model exists, reloads its unchecked icon.
     */
    private void resetViewState() {
        switch (currentIndex) {
            case 0:
                homeLayout.setSelected(false);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getHome_page()).into(homeIv);
                break;
            case 1:
                discoverLayout.setSelected(false);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getDiscover()).into(discoverIv);
                break;
            case 2:
                messageLayout.setSelected(false);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getMessage()).into(messageIv);
                break;
            case 3:
                myLayout.setSelected(false);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getMy_page()).into(myIv);
                break;
            default:
                break;
        }
    }

    /**
     * Example switching from tab 2 to tab 3: the message tab is deselected and gets getMessage(),
     * then the my tab is selected and gets getMy_page_checked().
     */
    private void changeViewState(int changeIndex) {
        resetViewState();
        switch (changeIndex) {
            case 0:
                homeLayout.setSelected(true);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getHome_page_checked()).into(homeIv);
                break;
            case 1:
                discoverLayout.setSelected(true);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getDiscover_checked()).into(discoverIv);
                break;
            case 2:
                messageLayout.setSelected(true);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getMessage_checked()).into(messageIv);
                break;
            case 3:
                myLayout.setSelected(true);
                if (mPresenter.getMainTabModel() != null)
                    Glide.with(this).load(mPresenter.getMainTabModel().getMy_page_checked()).into(myIv);
                break;
            default:
                break;
        }
    }

    /**
     * The reply arrives under VERSIONTAG, and its "v" value goes to setVersion.
     */
    protected void loadVersionData() {
        new OKHttpUtils("site/version", VERSIONTAG).postRequest(mHandler);
    }

    /**
     * Same endpoint as loadShowCommentState. The HASNEWTAG reply is parsed as HasNewModel and
     * drives the unread dot.
     */
    protected void loadNewTag() {
        new OKHttpUtils("notify/isnew-all", HASNEWTAG).postRequest(mHandler);
    }

    /**
     * The ADTAG reply opens the ad popup each time it decodes and parses.
     */
    protected void loadAdData() {
        new OKHttpUtils("site/adv-home", ADTAG).postRequest(mHandler);
    }

    /**
     * Sent with an empty parameter map. The reply code sets the session user type.
     */
    protected void loadGuestData(){
        HashMap<String,String> params = new HashMap<>();
        new OKHttpUtils("evaluate-guest/get-guest",GET_GUEST,params).postRequest(mHandler);
    }

    /**
     * The ISNEW_ALL reply is parsed as ShowComment; a note of 1 sets ApplicationConst.isNew_All
     * and rebuilds the home tabs.
     */
    protected void loadShowCommentState(){
        HashMap<String,String> params = new HashMap<>();
        new OKHttpUtils("notify/isnew-all",ISNEW_ALL,params).postRequest(mHandler);
    }
    /**
     * Installed versionName, filled in onCreate. It is compared with the stored "version"
     * preference and with the server's version.
     */
    String localVersion = "";

    @Override
    protected void onResume() {
        super.onResume();
        // The unread dot is reloaded every time the activity comes back to the foreground.
        loadNewTag();
        // On first run the version is stored without a prompt. Later, a different stored value
        // shows the rating dialog, and the new version is then stored; for example, stored "2.0.1"
        // and installed "2.1.0" shows the dialog once and saves "2.1.0".
        if(SharedPreferencesHelper.getInstance(this).getStringValue("version") == null){
            SharedPreferencesHelper.getInstance(MainActivity.this).putStringValue("version",localVersion);
        }else if(!SharedPreferencesHelper.getInstance(this).getStringValue("version").equals(localVersion)){
            // 版本变化后请求好评
            new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert
            ).setTitle("喜欢图库吗？")
                    .setMessage("您的鼓励是我们前行的动力").setPositiveButton("给个好评", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toMarket();
                            // Both answers set the "showComment" preference to true.
                            SharedPreferencesHelper.getInstance(MainActivity.this.getApplicationContext()).putBooleanValue("showComment",true);
                        }
                    }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesHelper.getInstance(MainActivity.this.getApplicationContext()).putBooleanValue("showComment",true);
                        }
                    }).setCancelable(true).show();
            // The version is saved right after show(), not on an answer, so a dismissed dialog is
            // not shown again until the next version change.
            SharedPreferencesHelper.getInstance(MainActivity.this).putStringValue("version",localVersion);
        }
    }
    /**
     * Set by the ShowCommentDialog listener and cleared by cancleDialog.
     */
    private boolean showComment = false;

    /**
     * 拒绝好评操作统计
     */
    private void cancleDialog(){
        // Counts refusals in "showCommentSecond" (for example 2 becomes 3), sets "showComment" to
        // false, destroys the shared dialog and clears the field.
        MyLog.Log("cancleDialog");
        int sencond = SharedPreferencesHelper.getInstance(getApplicationContext()).getIntValue("showCommentSecond");
        SharedPreferencesHelper.getInstance(getApplicationContext()).putIntValue("showCommentSecond",sencond+1);
        SharedPreferencesHelper.getInstance(getApplicationContext()).putBooleanValue("showComment",false);
        ShowCommentDialog.getInstance().destroy();
        showComment = false;
    }
    /**
     * Starts the shared ShowCommentDialog unless isNotShow() is true, and its listener sets
     * showComment when it fires. Any exception is printed and ignored.
     */
    private void initShowCommentDialog(){
        try {
            if (!ShowCommentDialog.getInstance().isNotShow()) {
                ShowCommentDialog.getInstance().start();
                ShowCommentDialog.getInstance().addShowDialogListener(() -> {
                    showComment = true;
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity through a WeakReference. It reads the enclosing instance's fields
     * directly, such as fragmentManager and FragmentCount.
     */
    private class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        private MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            switch (msg.what) {
                // A code of 200 marks the session as "COMMENT"; 400 and every other code mark it
                // "NORMAL".
                case GET_GUEST:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if(baseObject.getCode() == 400){
                        ApplicationConst.session.setUserType("NORMAL");
                    }else if(baseObject.getCode() == 200){
                        ApplicationConst.session.setUserType("COMMENT");
                    }else{
                        ApplicationConst.session.setUserType("NORMAL");
                    }
                    if (baseObject.getData() instanceof String) {
                        try {
                            RSAUtil.segDecode((String) baseObject.getData());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // For what = -1, msg.obj is treated as text and shown as a toast when it is not
                // empty, and FragmentCount goes up, which initFragment checks.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    FragmentCount++;
                    break;
                // Decoding or parsing failures are logged and leave the dot as it was.
                case HASNEWTAG:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String str = RSAUtil.segDecode((String) baseObject1.getData());
                            HasNewModel hasNewModel = GsonUtil.fromJson(str, HasNewModel.class);
                            activity.setNewModel(hasNewModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // The decoded JSON is read as a string map, and its "v" entry is the server
                // version handed to setVersion.
                case VERSIONTAG:
                    BaseObject baseObject2 = (BaseObject) msg.obj;

                    if (baseObject2.getData() instanceof String) {
                        try {
                            String str = RSAUtil.segDecode((String) baseObject2.getData());
                            Map<String, String> result = GsonUtil.fromJson(str, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            String version = result.get("v");
                            activity.setVersion(version);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // A failed decode or parse is logged and no popup is shown.
                case ADTAG:
                    BaseObject baseObject3 = (BaseObject) msg.obj;
                    if (baseObject3.getData() instanceof String) {
                        try {
                            String str = RSAUtil.segDecode((String) baseObject3.getData());
                            AdModel adModel = GsonUtil.fromJson(str,AdModel.class);
                            activity.showAdDialog(adModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case ISNEW_ALL:
                    BaseObject baseObject4 = (BaseObject) msg.obj;
                    if(baseObject4.getData() instanceof String){
                        try {

                            String str = RSAUtil.segDecode((String) baseObject4.getData());
                            MyLog.d("ISNEW_ALL",str);
                            ShowComment showComment = GsonUtil.fromJson(str,ShowComment.class);
                            // Only a note of 1 acts here; any other value, or a null parse, leaves
                            // isNew_All unchanged.
                            if(showComment!=null && showComment.getNote()==1){
                                ApplicationConst.isNew_All = true;
                                // If the home fragment has not been created yet, only the flag is
                                // set.
                                Fragment fragment = fragmentManager.findFragmentByTag("home");
                                if(fragment!=null){
                                    ((HomeFragment_old) fragment).setHomeFragmentTabs();
                                }
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void toMarket() {
        // Builds a store link from this package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids starting an intent that no app can handle; a toast
        // is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            HGToast.makeText(this, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launching one.
        setIntent(intent);
        // An intent without a type leaves the previous value in place. For example, a stored "2"
        // would open CommentNotifyActivity again.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type"))) {
            type = intent.getStringExtra("type");
        }
        if (!"-1".equals(type)) {
            if (type.equals("1")) {//消息页面
                changeFragment(2);
            } else if ("2".equals(type)) {//评论和获赞
                CommentNotifyActivity.show(this);
            } else if ("3".equals(type)) {//新增产品
                ProductNotifyActivity.show(this);
            } else if ("4".equals(type)) {//跳转详情页
                ContentActivity.show(this, intent.getStringExtra("typeId"), 1);
            } else if ("5".equals(type)) {//跳转我的消息页面通知界面

                changeFragment(2);
            } else if ("6".equals(type)) {//通知@
                AtMeNotifyActivity.show(this);
            } else if ("discover".equals(type)) {//跳转发现页面
                changeFragment(1);
            }
        }
    }

    protected void setNewModel(HasNewModel hasNewModel) {
        // Any one of the eight flags being true shows the dot; only all false hides it.
        if (hasNewModel.getComment() || hasNewModel.getAnnouncement() || hasNewModel.getAt() || hasNewModel.getPm() || hasNewModel.getFans() || hasNewModel.getInteraction() || hasNewModel.getSystem() || hasNewModel.getWorks()) {
            messageNodeIv.setVisibility(View.VISIBLE);
        } else {
            messageNodeIv.setVisibility(View.GONE);
        }
    }

    protected void setVersion(String version) {
        // Example: local "1.2.0" and server "1.3" makes compareVersion return true, so the prompt
        // appears.
        if (compareVersion(localVersion, version)) {
            // The dialog is built once and kept; later newer-version replies show the same
            // instance again.
            if (versionDialog == null) {
                versionDialog = new MyAlertDialog(this, "是否下载新版本？", new MyAlertDialog.MyAlertDialogListener() {
                    @Override
                    public void confirmOnClick() {
                        // Confirm opens the download page through ACTION_VIEW; cancel does
                        // nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-download.example/app"));
                        startActivity(intent);
                    }

                    @Override
                    public void cancelOnClick() {

                    }
                }).showInstance();
            } else {
                versionDialog.show();
            }
        }
    }

    /**
     * Returns true when, at the first position where the parts differ, the local component is lower
     * than the remote one.
     * Only the shorter length is compared, e.g. "1.2.3" vs "1.3" gives true at the second part,
     * while "1.2" vs "1.2.1" gives false. A part that isn't an integer, or an empty or null
     * version, throws; the VERSIONTAG handler catches and logs it.
     */
    private boolean compareVersion(String localV, String v) {
        MyLog.d("compareVersion", localV + " - " + v);
        String[] localVarr = localV.split("\\.");
        String[] varr = v.split("\\.");
        // Both branches loop over the shorter array, so indexing never runs past either array. For
        // example, "1.2.3" against "1.2" has two equal parts and returns false.
        if (localVarr.length >= varr.length) {
            for (int index = 0; index < varr.length; index++) {
                if (Integer.parseInt(localVarr[index]) > Integer.parseInt(varr[index])) return false;
                // After the greater-than check, >= here means the parts are equal, so the loop
                // moves to the next part; a lower local part returns true.
                if (Integer.parseInt(localVarr[index]) >= Integer.parseInt(varr[index])) continue;
                else return true;
            }
            return false;
        } else {
            for (int index = 0; index < localVarr.length; index++) {
                if (Integer.parseInt(localVarr[index]) > Integer.parseInt(varr[index])) return false;
                if (Integer.parseInt(localVarr[index]) >= Integer.parseInt(varr[index])) continue;
                else return true;
            }
            return false;
        }
    }

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    long touchTime;

    @Override
    public void onBackPressed() {
        // Example: a press at t shows the toast and stores t. A second press before t+2000 ms
        // exits, while one after that shows the toast again.
        if ((System.currentTimeMillis() - touchTime) > 2000) {
            HGToast.makeText(this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
            touchTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The home screen is brought up first, then the process is killed and the VM exits.
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty photo list opens OldPublishActivity, and an empty one does nothing. Every
        // other result goes to super and to UMShareAPI for share callbacks.
        if (requestCode == INSERTPHOTOREQUESTCODE&& resultCode == RESULT_OK) {
            ArrayList<PhotoBean> result = data.getParcelableArrayListExtra("data");
            if (result.size() > 0) {
                OldPublishActivity.show(this, result);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        // Checked independently of the branch above: an OK result for request 1000 with data is
        // passed on to the "home" fragment.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                Fragment fragment = fragmentManager.findFragmentByTag("home");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
    /**
     * Created in onCreate, before any request is sent.
     */
    MyHandler mHandler;

    /**
     * Built when the activity is constructed, registered in onCreate and unregistered in
     * onDestroy.
     */
    private FinishPageReceiver mReceiver = new FinishPageReceiver(this);

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if (event == null) return;
        // MsgCount events reload the unread dot; other events are left to BaseActivity.
        if (event.getType() == MessageEvent.MsgType.MsgCount) {
            loadNewTag();
        }
    }
    /**
     * Incremented on each what = -1 message and read by initFragment.
     */
    private int FragmentCount = 0;
    /**
     * Initialized with the field so it is ready in onCreate. The presenter reports back through
     * loadSuccess.
     */
    private IMainPresenter mPresenter = new MainPresenter(this);


    @Override
    public void loadSuccess(MainTabModel tabModel) {
        // All five tabs first get their unchecked icon with a local placeholder.
        Glide.with(this).load(tabModel.getHome_page()).placeholder(R.drawable.home_normal).into(homeIv);
        Glide.with(this).load(tabModel.getDiscover()).placeholder(R.drawable.discover_normal).into(discoverIv);
        Glide.with(this).load(tabModel.getUpload()).placeholder(R.drawable.publish_normal).into(publishIv);
        Glide.with(this).load(tabModel.getMessage()).placeholder(R.drawable.message_normal).into(messageIv);
        Glide.with(this).load(tabModel.getMy_page()).placeholder(R.drawable.my_normal).into(myIv);
        // changeViewState resets and then re-highlights the current tab, so it ends with its
        // checked icon.
        changeViewState(currentIndex);

    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            // The receiver is unregistered before super.onDestroy.
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
