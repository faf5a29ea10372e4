/*
 * Shows a user's profile page: a header with cover, avatar, name and counts, and below it a tab
 * pager of three content fragments. The viewer can follow or unfollow, send a message, or share
 * the page, and on their own page can also replace the cover photo. loadUserData posts a request,
 * MyHandler receives the reply, decodes the encrypted payload and passes the User to setUser,
 * which fills the header and builds the pager on the first reply. A cover change runs from the
 * popup through a permission check, the camera or gallery, and onActivityResult, then rotation
 * fix, compression and upload, with pathName shared across these steps. isSelf is set once in
 * onCreate and decides which controls show and whether the page reloads on resume.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.HomepageRefreshInterface;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CustomPageAdapter;
import com.cydanex.meitu.adpater.HeadInfoAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.HomeSampleSaleFragment;
import com.cydanex.meitu.fragment.HomepageFragment;
import com.cydanex.meitu.fragment.HomepageOpenType;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GalleryUtil;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.ImageUtils;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PhotoBitmapUtils;
import com.cydanex.meitu.util.ProviderUtil;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.MyCornerImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.OnCompressListener;

public class MyHomePageActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Intent extra keys read back in onCreate; the static show methods are the only shown code
     * that writes them.
     */
    private static final String UID = "userid";
    private static final String BACKHOME = "backHome";
    /**
     * Message what codes for network replies handled in MyHandler; each request passes its code to
     * OKHttpUtils so the reply can be told apart in the switch.
     */
    private static final int LOADUSERDATA = 1000;
    private static final int FOLLOWADD = 1003;
    private static final int FOLLOWCANCEL = 1004;
    private static final int UPLOADTAG = 1010;

    /**
     * Activity request codes that onActivityResult matches to tell a camera capture from a gallery
     * pick.
     */
    public static final int REQUEST_CAMERA = 9204;
    public static final int SELECT_PIC_KITKAT = 9206;

    /**
     * EasyPermissions request codes; they share values with the handler codes above, but the two
     * sets are used in separate channels and never compared with each other.
     */
    private static final int PERMISSION_CAMERA_CODE = 1000;
    private static final int PERMISSION_STORAGE_CODE = 1001;

    /**
     * The camera flow asks for camera plus both storage permissions, and the gallery flow asks
     * only for the storage pair.
     */
    String[] permissions = {"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
    String[] storagePermission = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

    MyHandler mHandler;
    User mUser;
    String userId;
    /**
     * True when the profile shown belongs to the signed-in session user; it picks the header
     * controls, the cover click behaviour, the share text and whether later reloads refresh the
     * page.
     */
    boolean isSelf = false;
    /**
     * When 1, leaving this page also opens MainActivity; any other value means a plain back.
     */
    int backToHome = 0;

    ImageView coverIv;
    MyCornerImageView headIv;
    ImageView editIv;
    ImageView renzhengIv;
    ImageView friendIv;
    ImageView privateMessageIv;
    TextView nameTv;
    TextView descTv;
    TextView zuopinNumTv;
    TextView guanzhuNumTv;
    TextView fansNumTv;
    RelativeLayout attentionLayout;
    RelativeLayout fansLayout;

    LinearLayout alertLayout;
    TextView closeTv;

    PopupWindow photoWindow;
    /**
     * Absolute path of the photo being processed; the camera writes to it and onActivityResult
     * reads it, so it is also kept in the saved instance state.
     */
    String pathName;

    TabLayout homepageTabs;
    ViewPager homepageVp;
    /**
     * Filled only once, on the first setUser call, so the pager and its fragments are never built
     * twice.
     */
    List<Fragment> fragments = new ArrayList<>();
    private Dialog followFillInfoDialog;

    Dialog shareDialog;

    /**
     * Opens the profile page for userId with backToHome left at its default of 0.
     */
    public static void show(Context context, String userId){
        Intent intent = new Intent(context,MyHomePageActivity.class);
        intent.putExtra(UID,userId);
        context.startActivity(intent);
    }

    /**
     * Same as the other show method, but passes backHome; with 1, pressing back returns to
     * MainActivity.
     */
    public static void show(Context context, String userId,int backHome){
        Intent intent = new Intent(context,MyHomePageActivity.class);
        intent.putExtra(UID,userId);
        intent.putExtra(BACKHOME,backHome);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhomepage);

        userId = getIntent().getStringExtra(UID);
        backToHome = getIntent().getIntExtra(BACKHOME,0);
        // The profile counts as the user's own when the requested id equals the session uid.
        if (userId.equals(ApplicationConst.session.getUid())) {
            isSelf = true;
        } else {
            isSelf = false;
        }

        // Restores the photo path if the activity was recreated while the camera or gallery was
        // open, so onActivityResult still finds the file.
        if (savedInstanceState != null) {
            pathName = savedInstanceState.getString("filePath");
        }

        // The handler must exist before loadUserData, because the request delivers its reply to
        // it.
        mHandler = new MyHandler(this);

        initViews();
        loadUserData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Pairs with the restore in onCreate; without it, a recreated activity would lose the
        // camera output path.
        outState.putString("filePath", pathName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the views, sizes the cover to the screen width, and wires the toolbar before
     * addListener attaches the click handlers.
     */
    protected void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The first tap only builds the dialog through createShareDialog; later taps show
                // the cached instance.
                if (item.getItemId() == R.id.action_active_share) {
                    if (shareDialog == null) {
                        createShareDialog();
                    } else {
                        shareDialog.show();
                    }
                }
                return true;
            }
        });
        coverIv = findViewById(R.id.iv_cover);
        // Keeps the cover at a 750:318 width-to-height ratio; for example, a 1080-pixel-wide
        // screen gives 1080 * 318 / 750 = 457 after integer division.
        int coverHeight = PublicTools.getScreenWidth(this) * 318 / 750;
        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams)coverIv.getLayoutParams();
        coverParams.height = coverHeight;
        coverIv.setLayoutParams(coverParams);

        View alphaView = findViewById(R.id.layout_cover_alpha);
        FrameLayout.LayoutParams alphaParams = (FrameLayout.LayoutParams)alphaView.getLayoutParams();
        // The alpha overlay covers the lower half of the cover height, for example 457 / 2 = 228.
        alphaParams.height = coverHeight / 2;
        alphaView.setLayoutParams(alphaParams);

        headIv = findViewById(R.id.iv_head);
        editIv = findViewById(R.id.iv_edit);
        renzhengIv = findViewById(R.id.iv_renzheng);
        friendIv = findViewById(R.id.iv_friends);
        privateMessageIv = findViewById(R.id.iv_privatemessage);
        nameTv = findViewById(R.id.tv_name);
        descTv = findViewById(R.id.tv_desc);
        zuopinNumTv = findViewById(R.id.tv_zuopinNum);
        guanzhuNumTv = findViewById(R.id.tv_guanzhuNum);
        fansNumTv = findViewById(R.id.tv_fansNum);
        attentionLayout = findViewById(R.id.layout_attention);
        fansLayout = findViewById(R.id.layout_fans);

        alertLayout = findViewById(R.id.layout_alert);
        closeTv = findViewById(R.id.tv_close);

        homepageTabs = findViewById(R.id.tabs_homepage);
        homepageVp = findViewById(R.id.vp_homepage);

        addListener();
    }

    /**
     * Attaches click handlers; most of them just open another screen for userId or mUser, and the
     * follow and cover handlers hold the logic.
     */
    protected void addListener(){
        editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleInfoActivity.show(MyHomePageActivity.this);
            }
        });
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelf){
                    PeopleInfoActivity.show(MyHomePageActivity.this);
                }else{
                    OtherPeopleInfoActivity.show(MyHomePageActivity.this, userId);
                }
            }
        });
        friendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = new HashMap<>();
                params.put("uid",userId);
                // The selected state mirrors the last known follow state set by setDataToHeader or
                // by the follow reply: selected posts a cancel, unselected posts an add.
                if (friendIv.isSelected()) {
                    new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL,params).postRequest(mHandler);
                } else {
                    new OKHttpUtils("user/follow-add", FOLLOWADD,params).postRequest(mHandler);
                }
            }
        });
        privateMessageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateLetterActivity.show(MyHomePageActivity.this,mUser);
            }
        });
        attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsActivity.show(MyHomePageActivity.this,userId);
            }
        });
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansActivity.show(MyHomePageActivity.this,userId);
            }
        });
        coverIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the owner can change the cover; on other profiles a tap on the cover does
                // nothing.
                if(isSelf){
                    if(photoWindow==null){
                        createPhotoWindow();
                    }
                    photoWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the full-screen popup for choosing a cover source, with two rows: take a photo (index
     * 0) and choose from the album (index 1). Tapping outside the list dismisses it.
     */
    protected void createPhotoWindow(){
        View cv = LayoutInflater.from(this).inflate(R.layout.info_sex_layout,null);
        ListView listView = cv.findViewById(R.id.list_sex);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoWindow.dismiss();
            }
        });
        List<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("从相册选择");
        HeadInfoAdapter adapter = new HeadInfoAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the permissions are already held, the action runs at once; otherwise
                // EasyPermissions asks for them and, once all are granted, calls the matching
                // @AfterPermissionGranted method with the same code.
                if(0==i){
                    if(EasyPermissions.hasPermissions(MyHomePageActivity.this,permissions)) {
                        openCamera();
                    }else{
                        EasyPermissions.requestPermissions(MyHomePageActivity.this,null,PERMISSION_CAMERA_CODE, permissions);
                    }
                }else if(1==i){
                    if(EasyPermissions.hasPermissions(MyHomePageActivity.this,storagePermission)) {
                        openAlbum();
                    }else{
                        EasyPermissions.requestPermissions(MyHomePageActivity.this,null,PERMISSION_STORAGE_CODE, storagePermission);
                    }
                }
            }
        });

        // Focusable with outside touch enabled, plus a background drawable, so touches outside the
        // list close the popup.
        photoWindow = new PopupWindow(cv, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setFocusable(true);
        photoWindow.setOutsideTouchable(true);
        photoWindow.update();
        BitmapDrawable dw = new BitmapDrawable();
        photoWindow.setBackgroundDrawable(dw);
    }

    /**
     * Points the camera at a fixed file, so each capture overwrites the previous photo.jpg in the
     * cache folder. Runs directly from the popup, or again through EasyPermissions once the camera
     * code's permissions are granted.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    protected void openCamera(){
        File mediaStorageDir = new File(getExternalCacheDir() + "/person");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        pathName = mediaStorageDir.getAbsolutePath() + "/photo.jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathName)));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), new File(pathName)));
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
        // photoWindow is set here because the method is only reached from the popup it closes.
        photoWindow.dismiss();
    }

    /**
     * Opens the system image picker; the chosen image comes back in onActivityResult as
     * SELECT_PIC_KITKAT.
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    protected void openAlbum(){
        Intent intentToPickPic = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentToPickPic, SELECT_PIC_KITKAT);
        photoWindow.dismiss();
    }

    /**
     * Hands the platform's result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and any matching annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only a permanent denial opens the settings dialog; a plain denial is silent and the user can
     * try again from the popup.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build()
                        .show();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }

    /**
     * Builds the share sheet with this activity as click listener for each platform row; the
     * report and delete rows are hidden on this page.
     */
    protected void createShareDialog() {
        View cv = View.inflate(this, R.layout.dialog_share, null);
        cv.findViewById(R.id.layout_wechat).setOnClickListener(this);
        cv.findViewById(R.id.layout_circle).setOnClickListener(this);
        cv.findViewById(R.id.layout_weibo).setOnClickListener(this);
        cv.findViewById(R.id.layout_qq).setOnClickListener(this);
        cv.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        cv.findViewById(R.id.layout_report).setVisibility(View.GONE);
        cv.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        cv.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog = DialogUtils.getInstance(this).customDialog(cv);
    }

    /**
     * super.onBackPressed finishes this page first; when opened with backHome 1, the main screen
     * is then started in its place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (1 == backToHome) {
            MainActivity.show(this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wechat:
                this.share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_circle:
                this.share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_weibo:
                this.share(SHARE_MEDIA.SINA);
                break;
            case R.id.layout_qq:
                this.share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_qqzone:
                this.share(SHARE_MEDIA.QZONE);
                break;
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            HGToast.makeText(MyHomePageActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            HGToast.makeText(MyHomePageActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            HGToast.makeText(MyHomePageActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Does nothing until the profile has loaded, because the link, title, description and
     * thumbnail all come from mUser.
     */
    protected void share(SHARE_MEDIA shareMedia) {
        if (mUser == null) {
            return;
        }
        // The shared link carries both the profile uid and the sharer's session uid as a query
        // parameter.
        UMWeb web = new UMWeb("https://gallery.example/m/user/share_" + mUser.getUid() + ".html?suid=" + ApplicationConst.session.getUid());
        if (isSelf) {
            web.setTitle("我在示例影像馆的个人主页，一起来围观吧～");
            web.setDescription(mUser.getNickname() + "上传了" + mUser.getWorksNums() + "个摄影作品，一起来鉴赏>>");
        } else {
            web.setTitle(mUser.getNickname() + "也在示例影像馆，快来看TA的精彩作品");
            web.setDescription(mUser.getNickname() + "上传了" + mUser.getWorksNums() + "个摄影作品，一起来鉴赏>>");
        }
        UMImage image = new UMImage(this, mUser.getAvatar());
        web.setThumb(image);
        new ShareAction(this).setPlatform(shareMedia)
                .withText(web.getTitle()).withMedia(web)
                .setCallback(shareListener).share();
        // Closes the share sheet after a share starts, if it is open.
        if (null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Posts the user id; the reply arrives in MyHandler under LOADUSERDATA. It runs from onCreate
     * and, for the owner, again from onResume.
     */
    protected void loadUserData(){
        Map<String,String> params = new HashMap<>();
        params.put("id",userId);
        new OKHttpUtils("user/info",LOADUSERDATA,params).postRequest(mHandler);
    }

    /**
     * The first reply sets mUser, fills the header and builds the three tabs. Later replies update
     * only the owner's page, refreshing the header and asking each fragment that implements
     * HomepageRefreshInterface to reload. For other profiles, later replies are ignored.
     */
    protected void setUser(User user){
        if(mUser==null) {
            mUser = user;
            setDataToHeader();
            List<String> titles = new ArrayList<>();
            titles.add("图集");
            titles.add("样片");
            titles.add("文章");
            fragments.add(HomepageFragment.newInstance(HomepageOpenType.PRODUCT, userId));
            fragments.add(HomeSampleSaleFragment.newInstance(userId));
            fragments.add(HomepageFragment.newInstance(HomepageOpenType.ESSAY, userId));
            homepageVp.setAdapter(new CustomPageAdapter(getSupportFragmentManager(),
                    titles, fragments));
            homepageTabs.setupWithViewPager(homepageVp);
        }else{
            // onResume reloads only for the owner, so this branch is the normal path for
            // refreshing after returning from an edit screen.
            if(isSelf) {
                mUser = user;
                setDataToHeader();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof HomepageRefreshInterface) {
                        ((HomepageRefreshInterface) fragment).loadData();
                    }
                }
            }
        }
    }

    /**
     * Assumes mUser is set. The owner sees the edit icon and alert bar; other viewers see the
     * follow and message buttons instead.
     */
    protected void setDataToHeader(){
        if(isSelf){
            editIv.setVisibility(View.VISIBLE);
            friendIv.setVisibility(View.GONE);
            privateMessageIv.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
        }else{
            editIv.setVisibility(View.GONE);
            friendIv.setVisibility(View.VISIBLE);
            privateMessageIv.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
        }
        Glide.with(this).load(mUser.getTopImage()).placeholder(R.drawable.cover).into(coverIv);
        Glide.with(this).load(mUser.getAvatar()).placeholder(R.drawable.head_placeholder).into(headIv);
        nameTv.setText(mUser.getNickname());
        zuopinNumTv.setText(mUser.getWorksNums());
        guanzhuNumTv.setText(mUser.getFollowNums());
        fansNumTv.setText(mUser.getFanNums());
        // Only "0" and "1" change the badge; any other value leaves its current visibility.
        if("0".equals(mUser.getAuthentication())){
            renzhengIv.setVisibility(View.GONE);
        }else if("1".equals(mUser.getAuthentication())){
            renzhengIv.setVisibility(View.VISIBLE);
        }
        // Example: occupation "Photographer" and address "Shanghai" give "Photographer  /
        // Shanghai".
        descTv.setText(mUser.getOccupation_name() + "  /  " + mUser.getLocation_address());
        if(!isSelf){
            // An ftype of 0 or 2 shows the plain icon and unselected state, so the next tap posts
            // follow-add; any other value shows the following icon and selected state.
            if(0==mUser.getFtype()||2==mUser.getFtype()){
                friendIv.setImageResource(R.drawable.friends);
                friendIv.setSelected(false);
            }else{
                friendIv.setImageResource(R.drawable.friends_attention);
                friendIv.setSelected(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, because onCreate has already started the initial load and mUser
        // is still null.
        if(mUser!=null&&isSelf){
            loadUserData();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses and drops the cached dialog and popup so they are not left attached to a
        // destroyed window.
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (photoWindow != null) {
            photoWindow.dismiss();
            photoWindow = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_active_share, menu);
        return true;
    }

    /**
     * Both pick paths fix the photo's rotation, compress it with Luban, then upload it as the
     * cover. The UPLOADTAG reply only shows a notice, so the cover on screen stays as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Uses the path restored from saved state if the activity was recreated during
            // capture, and replaces it with the rotation-fixed file path.
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, this);
            ImageUtils.lubanImage(this, pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // Uploads the compressed file under the form field "files"; success is
                    // reported through the handler as UPLOADTAG.
                    new OKHttpUtils("set/set-topimg", UPLOADTAG).uploadFile("files", file, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(MyHomePageActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == RESULT_OK) {
            // For a gallery pick, the image URI must be resolved to a file path before the
            // rotation and compression helpers can read it.
            Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
            String imagePath;
            if (Build.VERSION.SDK_INT >= 19) {
                imagePath = GalleryUtil.getPath(this, selectedImage);//根据图片的Uri获取图片的绝对路径
            } else {
                imagePath = GalleryUtil.selectImage(this, data);//根据图片的Uri获取图片的绝对路径
            }
            pathName = PhotoBitmapUtils.amendRotatePhoto(imagePath, this);
            // Stops here when no usable path came back from the rotation step.
            if(pathName==null){
                return;
            }
            ImageUtils.lubanImage(this, pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    new OKHttpUtils("set/set-topimg", UPLOADTAG).uploadFile("files", file, mHandler);
                }

                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(MyHomePageActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Every result is still passed to the superclass and to the share SDK, which needs it to
        // finish its own callbacks after a share.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog is built on first use, and initFollowFillInfoDialog calls showInstance on it;
     * later calls reuse and show the same instance.
     */
    private void showFollowFillInfoDialog() {
        if (followFillInfoDialog == null) {
            initFollowFillInfoDialog();
        } else {
            followFillInfoDialog.show();
        }
    }

    /**
     * The confirm button closes the dialog and opens FillInfoActivity, and cancel only closes it.
     */
    private void initFollowFillInfoDialog() {
        followFillInfoDialog = new MyAlertDialog(this, "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }

            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(MyHomePageActivity.this, true);
            }
        }).showInstance();
    }

    /**
     * Holds the activity through a WeakReference, so queued network replies do not keep a finished
     * page in memory.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyHomePageActivity> mActivity;

        private MyHandler(MyHomePageActivity activity) {
            mActivity = new WeakReference<MyHomePageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected when a reply arrives; in that case the message
            // is dropped.
            MyHomePageActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Messages with what -1 carry a String error in obj, shown only when it is
                // non-empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADUSERDATA: {
                    BaseObject response = (BaseObject)msg.obj;
                    // Only a String payload is processed; it is decrypted with RSAUtil.segDecode
                    // and parsed as a map whose "user" entry holds the User.
                    if(response.getData() instanceof String){
                        try {
                            // Any decode or parse failure is caught and logged, leaving the page
                            // as it was.
                            Map decodeData = (Map) GsonUtil.fromJson(RSAUtil.segDecode((String) response.getData()), new TypeToken<Map<String,User>>(){}.getType());
                            User user = (User) decodeData.get("user");
                            activity.setUser(user);
                        }catch (Exception e){
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
                }
                case FOLLOWADD:
                case FOLLOWCANCEL:
                    BaseObject response = (BaseObject)msg.obj;
                    if(response.getData() instanceof String){
                        try {
                            Map decodeData = (Map) GsonUtil.fromJson(RSAUtil.segDecode((String) response.getData()), new TypeToken<Map<String, Object>>(){
                                    }.getType());
                            // Gson parses untyped JSON numbers into a Map<String, Object> as
                            // Double, so the value is cast to Double before intValue.
                            int ftype = ((Double)decodeData.get("ftype")).intValue();
                            if(0==ftype||2==ftype){
                                activity.friendIv.setImageResource(R.drawable.friends);
                                activity.friendIv.setSelected(false);
                            }else{
                                activity.friendIv.setImageResource(R.drawable.friends_attention);
                                activity.friendIv.setSelected(true);
                            }
                            // The prompt to complete profile info is shown only when the reply
                            // includes isFillInfo and it is true.
                            if (decodeData.containsKey("isFillInfo") && (boolean) decodeData.get("isFillInfo")) {
                                activity.showFollowFillInfoDialog();
                            }
                        }catch (Exception e){
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
                case UPLOADTAG:
                    // Upload success only shows a notice; the new cover is not loaded here.
                    HGToast.makeText(activity, "封面图片上传成功，等待审核通过后显示", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
