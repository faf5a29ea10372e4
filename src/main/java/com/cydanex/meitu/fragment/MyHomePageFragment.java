/*
 * Shows one user's profile page: a header with cover, avatar, name, counts and follow state, and a
 * tab pager of three child lists for that user. setData picks the user id and calls loadUserData,
 * whose POST reply comes back through MyHandler as a message keyed by a request code. The handler
 * decrypts the payload with RSAUtil.segDecode, parses it with Gson and passes the User to setUser,
 * which fills the header and rebuilds the pager. Follow and unfollow use the same handler path and
 * update the friend icon. On the viewer's own page the cover can be replaced by a camera shot or
 * an album pick, gated by EasyPermissions, then rotated, compressed and uploaded from
 * onActivityResult.
 */
package com.cydanex.meitu.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.FansActivity;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.FriendsActivity;
import com.cydanex.meitu.activity.OtherPeopleInfoActivity;
import com.cydanex.meitu.activity.PeopleInfoActivity;
import com.cydanex.meitu.activity.PrivateLetterActivity;
import com.cydanex.meitu.adpater.CustomPageAdapter;
import com.cydanex.meitu.adpater.HeadInfoAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseObject;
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
import com.jaeger.library.StatusBarUtil;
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

/**
 * Acts as click listener for the share dialog rows and as EasyPermissions callback target for the
 * camera and album permission requests.
 */
public class MyHomePageFragment extends Fragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    ImageView coverIv, editIv, renzhengIv,  friendIv, privateMessageIv;
    MyCornerImageView headIv;
    TextView nameTv, descTv, zuopinNumTv, guanzhuNumTv, fansNumTv;
    TextView closeTv;
    RelativeLayout attentionLayout, fansLayout;
    LinearLayout alertLayout;

    TabLayout homepageTabs;
    ViewPager homepageVp;

    Dialog shareDialog;
    PopupWindow photoWindow;
    HomeFragment_new homeFragment;

    /**
     * Camera capture needs camera plus storage access; the album path only asks for the two
     * storage permissions in storagePermission.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] storagePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Permission request codes, matched in onPermissionsDenied and by the AfterPermissionGranted
     * annotations. PERMISSION_CAMERA_CODE shares the value 1000 with LOADUSERDATA, but the two
     * travel on separate channels (permission results and handler messages), so they never meet.
     */
    private static final int PERMISSION_CAMERA_CODE = 1000;
    private static final int PERMISSION_STORAGE_CODE = 1001;
    /**
     * Activity request codes checked in onActivityResult to tell a camera result from an album
     * pick.
     */
    public static final int REQUEST_CAMERA = 9204;
    public static final int SELECT_PIC_KITKAT = 9206;
    /**
     * Handler message codes given to OKHttpUtils; each reply arrives in MyHandler with msg.what
     * set to the code of its request.
     */
    private static final int LOADUSERDATA = 1000;
    private static final int FOLLOWADD = 1003;
    private static final int FOLLOWCANCEL = 1004;
    private static final int UPLOADTAG = 1010;

    /**
     * Switches the header between own-profile mode (edit, cover change, alert strip) and
     * other-user mode (follow and private message buttons).
     */
    boolean isSelf = false;
    /**
     * pathName holds the camera output file or the picked image path; it is saved in
     * onSaveInstanceState so onActivityResult still finds it if the fragment is recreated while
     * the camera runs.
     */
    String userId, pathName;

    private AppBarLayout layoutAppbar;
    User mUser;
    MyHandler mHandler;
    private static final String UID = "userid";
    private static final String BACKHOME = "backHome";
    int backToHome = 0;
    private CustomPageAdapter adapter;
    /**
     * Child pages for the pager; the same list is cleared and refilled on each setUser call.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Reloads only when the id changes, so calling setData("42", 0) twice issues one user/info
     * request. The app bar is re-expanded so a new profile starts with its header visible.
     * setShow(true) runs in every case. id.equals is called first, so id must not be null.
     */
    public void setData(String id, int btMain) {
        if (!id.equals(userId)) {
            userId = id;
            backToHome = btMain;
            loadUserData();
            if (layoutAppbar != null) {
                layoutAppbar.setExpanded(true);
            }
        }
        setShow(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path written by onSaveInstanceState.
        if (savedInstanceState != null) {
            pathName = savedInstanceState.getString("filePath");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_myhomepage, container, false);
        // The host "home" fragment is found by tag; its pager drives the back navigation and its
        // banner adapter receives follow changes. homeFragment is left null if the tag is absent
        // or of another type.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment_new) {
            homeFragment = (HomeFragment_new) fragment;
        }
        // The handler receives every request reply started from this view.
        mHandler = new MyHandler(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", pathName);
        super.onSaveInstanceState(outState);
    }

    protected void initViews(View rootView) {
        Toolbar mToolbar = rootView.findViewById(R.id.toolbar);
        // Navigation goes back by selecting the first page and tab of the home fragment's pager.
        mToolbar.setNavigationOnClickListener(v -> {
            homeFragment.homeVp.setCurrentItem(0);
            homeFragment.homeTabs.getTabAt(0).select();
        });
        // The first tap builds the share dialog through createShareDialog; later taps call show on
        // the kept instance.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_active_share) {
                if (shareDialog == null) {
                    createShareDialog();
                } else {
                    shareDialog.show();
                }
            }
            return true;
        });
        coverIv = rootView.findViewById(R.id.iv_cover);
        // Cover height follows a 750:318 ratio of screen width, e.g. 1080 px wide gives 1080 * 318
        // / 750 = 457 by integer division; the fade overlay gets half of that, 228.
        int coverHeight = PublicTools.getScreenWidth(getActivity()) * 318 / 750;
        // The cast assumes the cover view sits in a FrameLayout.
        FrameLayout.LayoutParams paramsCover = (FrameLayout.LayoutParams) coverIv.getLayoutParams();
        paramsCover.height = coverHeight;
        coverIv.setLayoutParams(paramsCover);
        View v = rootView.findViewById(R.id.layout_cover_alpha);
        FrameLayout.LayoutParams paramsAlpha = (FrameLayout.LayoutParams) v.getLayoutParams();
        paramsAlpha.height = coverHeight / 2;
        v.setLayoutParams(paramsAlpha);

        headIv = rootView.findViewById(R.id.iv_head);
        editIv = rootView.findViewById(R.id.iv_edit);
        renzhengIv = rootView.findViewById(R.id.iv_renzheng);
        friendIv = rootView.findViewById(R.id.iv_friends);
        privateMessageIv = rootView.findViewById(R.id.iv_privatemessage);
        nameTv = rootView.findViewById(R.id.tv_name);
        descTv = rootView.findViewById(R.id.tv_desc);
        zuopinNumTv = rootView.findViewById(R.id.tv_zuopinNum);
        guanzhuNumTv = rootView.findViewById(R.id.tv_guanzhuNum);
        fansNumTv = rootView.findViewById(R.id.tv_fansNum);
        attentionLayout = rootView.findViewById(R.id.layout_attention);
        fansLayout = rootView.findViewById(R.id.layout_fans);
        alertLayout = rootView.findViewById(R.id.layout_alert);
        closeTv = rootView.findViewById(R.id.tv_close);

        homepageTabs = rootView.findViewById(R.id.tabs_homepage);
        homepageVp = rootView.findViewById(R.id.vp_homepage);

        // Listeners read the view fields, so they are attached only after every findViewById
        // above.
        addListener();
        layoutAppbar = rootView.findViewById(R.id.layout_appbar);
    }

    protected void addListener() {
        // 编辑信息
        editIv.setOnClickListener(v -> {
            PeopleInfoActivity.show(getActivity());
        });
        // 查看个人或他人信息
        headIv.setOnClickListener(v -> {
            if (isSelf) {
                PeopleInfoActivity.show(getActivity());
            } else {
                OtherPeopleInfoActivity.show(getActivity(), userId);
            }
        });
        // 关注或取消关注
        friendIv.setOnClickListener(v -> {
            // The follow button's selected state says whether the shown user is already followed:
            // selected sends follow-cancel, otherwise follow-add. Both replies come back to
            // MyHandler and reset the icon.
            Map<String, String> params = new HashMap<>();
            params.put("uid", userId);
            if (friendIv.isSelected()) {
                new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, params).postRequest(mHandler);
            } else {
                new OKHttpUtils("user/follow-add", FOLLOWADD, params).postRequest(mHandler);
            }
        });
        // 私信
        privateMessageIv.setOnClickListener(v -> {
            PrivateLetterActivity.show(getActivity(), mUser);
        });
        // 关注列表
        attentionLayout.setOnClickListener(v -> {
            FriendsActivity.show(getActivity(), userId);
        });
        // 粉丝列表
        fansLayout.setOnClickListener(v -> {
            FansActivity.show(getActivity(), userId);
        });
        // 封面
        coverIv.setOnClickListener(v -> {
            // Only the owner can change the cover; the popup is built once and reused.
            if (isSelf) {
                if (photoWindow == null) {
                    createPhotoWindow();
                }
                // The popup is anchored to the first child of the activity's content view and
                // pinned to the bottom.
                View rootview = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                photoWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        closeTv.setOnClickListener(v -> {
            alertLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Builds the full-screen cover picker: list item 0 opens the camera and item 1 the album. Each
     * checks its permission set first; when something is missing it requests it with its own code,
     * and once granted EasyPermissions calls the annotated openCamera or openAlbum again.
     */
    protected void createPhotoWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.info_sex_layout, null);
        ListView sexList = view.findViewById(R.id.list_sex);
        // A tap on the backdrop around the list closes the popup.
        view.setOnClickListener(v -> photoWindow.dismiss());
        List<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("从相册选择");
        sexList.setAdapter(new HeadInfoAdapter(getActivity(), list));
        sexList.setOnItemClickListener((parent, v, position, id) -> {
            if (position == 0) {
                if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                    openCamera();
                } else {
                    EasyPermissions.requestPermissions(this, null, PERMISSION_CAMERA_CODE, permissions);
                }
            } else if (1 == position) {
                if (EasyPermissions.hasPermissions(getActivity(), storagePermission)) {
                    openAlbum();
                } else {
                    EasyPermissions.requestPermissions(MyHomePageFragment.this, null, PERMISSION_STORAGE_CODE, storagePermission);
                }
            }
        });
        // The popup fills the screen and takes focus so the list gets touches; the background
        // drawable lets outside touches close it.
        photoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setFocusable(true);
        photoWindow.setOutsideTouchable(true);
        photoWindow.update();
        photoWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * EasyPermissions reruns this method when every permission requested under
     * PERMISSION_CAMERA_CODE has been granted.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_CODE)
    protected void openCamera() {
        // The photo always goes to person/photo.jpg in the external cache dir, so each capture
        // overwrites the last.
        File pathDir = new File(getActivity().getExternalCacheDir() + "/" + "person");
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        pathName = pathDir.getAbsolutePath() + "/photo.jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Up to API 23 a plain file Uri is passed; from API 24 file Uris handed to another app
        // throw, so a FileProvider content Uri is used instead.
        if (Build.VERSION.SDK_INT <= 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathName)));
        } else {
            Uri photoUri = FileProvider.getUriForFile(getActivity(),
                    ProviderUtil.getFileProviderName(getActivity()), new File(pathName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
        // The picker is closed once the capture activity has been started.
        photoWindow.dismiss();
    }

    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    protected void openAlbum() {
        // Opens the system image picker; the result returns under SELECT_PIC_KITKAT.
        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentAlbum, SELECT_PIC_KITKAT);
        photoWindow.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and the
        // AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial shows the settings dialog only when EasyPermissions reports a permission as
        // permanently denied; any other denial is ignored.
        if (PERMISSION_CAMERA_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要相机与存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build().show();
            }
        } else if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消")
                        .build().show();
            }
        }
    }

    /**
     * Always answering false means no rationale is ever shown before a request; EasyPermissions
     * also consults this when deciding whether a denial is permanent.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return false;
    }

    /**
     * The five platform rows route to onClick; report and delete rows are hidden because they have
     * no use on a profile. Cancel only dismisses.
     */
    protected void createShareDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_share, null);
        view.findViewById(R.id.layout_wechat).setOnClickListener(this);
        view.findViewById(R.id.layout_circle).setOnClickListener(this);
        view.findViewById(R.id.layout_weibo).setOnClickListener(this);
        view.findViewById(R.id.layout_qq).setOnClickListener(this);
        view.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        view.findViewById(R.id.layout_report).setVisibility(View.GONE);
        view.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> shareDialog.dismiss());
        shareDialog = DialogUtils.getInstance(getActivity()).customDialog(view);
    }

    @Override
    public void onClick(View v) {
        // Maps each share row id to its platform constant; any other id does nothing.
        switch (v.getId()) {
            case R.id.layout_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.layout_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_weibo:
                share(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Builds a web share from mUser, so it needs a completed LOADUSERDATA reply. The link carries
     * the shown user's uid and the session user's uid as suid; the title differs for own and other
     * profiles while the description reports the works count. The dialog is dismissed after the
     * share starts.
     */
    protected void share(SHARE_MEDIA share_media) {
        UMWeb web = new UMWeb("https://tu.example/m/user/share_" + mUser.getUid()
                + ".html?suid=" + ApplicationConst.session.getUid());
        if (isSelf) {
            web.setTitle("我在示例相册的个人主页，一起来围观吧～");
            web.setDescription(mUser.getNickname() + "上传了" + mUser.getWorksNums() + "个摄影作品，一起来鉴赏>>");
        } else {
            web.setTitle(mUser.getNickname() + "也在示例相册，快来看TA的精彩作品");
            web.setDescription(mUser.getNickname() + "上传了" + mUser.getWorksNums() + "个摄影作品，一起来鉴赏>>");
        }
        web.setThumb(new UMImage(getActivity(), mUser.getAvatar()));
        new ShareAction(getActivity())
                .setPlatform(share_media)
                .withText(web.getTitle())
                .withMedia(web)
                .setCallback(shareListener)
                .share();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Reports the share outcome with a long toast; start of sharing is not reported.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            HGToast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            HGToast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            HGToast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Requests the profile for userId; the reply arrives as a LOADUSERDATA message and reaches
     * setUser.
     */
    protected void loadUserData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        new OKHttpUtils("user/info", LOADUSERDATA, params).postRequest(mHandler);
    }

    /**
     * Fills the header, then rebuilds the pager with three pages for userId: the product list, the
     * sample sale list and the essay list. Clearing fragments first keeps the list at three
     * entries on reload, and a new adapter from the child fragment manager replaces the old one.
     */
    protected void setUser(User user) {
        mUser = user;
        setDataToHeader();
        List<String> titles = new ArrayList<>();
        titles.add("图集");
        titles.add("样片");
        titles.add("文章");
        fragments.clear();
        fragments.add(HomepageFragment.newInstance(HomepageOpenType.PRODUCT, userId));
        fragments.add(HomeSampleSaleFragment.newInstance(userId));
        fragments.add(HomepageFragment.newInstance(HomepageOpenType.ESSAY, userId));
        adapter = new CustomPageAdapter(getChildFragmentManager(), titles, fragments);
        homepageVp.setAdapter(adapter);
        homepageTabs.setupWithViewPager(homepageVp);
    }

    /**
     * Own profile shows edit and the alert strip and hides follow and private message; another
     * user's profile does the reverse.
     */
    protected void setDataToHeader() {
        if (isSelf) {
            editIv.setVisibility(View.VISIBLE);
            friendIv.setVisibility(View.GONE);
            privateMessageIv.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
        } else {
            editIv.setVisibility(View.GONE);
            friendIv.setVisibility(View.VISIBLE);
            privateMessageIv.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
        }

        Glide.with(getActivity()).load(mUser.getTopImage()).placeholder(R.drawable.cover).into(coverIv);
        Glide.with(getActivity()).load(mUser.getAvatar()).placeholder(R.drawable.head_placeholder).into(headIv);
        nameTv.setText(mUser.getNickname());
        zuopinNumTv.setText(mUser.getWorksNums());
        guanzhuNumTv.setText(mUser.getFollowNums());
        fansNumTv.setText(mUser.getFanNums());
        // Authentication "0" hides the badge and "1" shows it; any other value leaves the badge as
        // it was.
        if ("0".equals(mUser.getAuthentication())) {
            renzhengIv.setVisibility(View.GONE);
        } else if ("1".equals(mUser.getAuthentication())) {
            renzhengIv.setVisibility(View.VISIBLE);
        }
        descTv.setText(mUser.getOccupation_name() + "  /  " + mUser.getLocation_address());
        if (!isSelf) {
            // ftype 0 or 2 shows the not-followed icon and clears selection; every other value
            // shows the followed icon and selects it. MyHandler and setFriendIv apply the same
            // rule.
            if (mUser.getFtype() == 0 || 2 == mUser.getFtype()) {
                friendIv.setImageResource(R.drawable.friends);
                friendIv.setSelected(false);
            } else {
                friendIv.setImageResource(R.drawable.friends_attention);
                friendIv.setSelected(true);
            }
        }
    }

    /**
     * Receives request replies on the main thread and reaches the fragment through a weak
     * reference.
     */
    private class MyHandler extends Handler {
        WeakReference<MyHomePageFragment> mFragment;

        private MyHandler(MyHomePageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyHomePageFragment fragment = mFragment.get();
            Map<String, Object> map;
            switch (msg.what) {
                // Code -1 carries an error text, which is toasted unless empty.
                case -1:
                    String string = (String) msg.obj;
                    if (!TextUtils.isEmpty(string)) {
                        HGToast.makeText(fragment.getActivity(), string, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADUSERDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a String payload is decrypted; other payloads are ignored. A decrypt or
                    // parse exception is logged and swallowed, leaving the page as it was.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String dataString = RSAUtil.segDecode((String) baseObject.getData());
                            // The decrypted JSON is an object whose "user" key holds the profile.
                            Map<String, User> userMap = GsonUtil.fromJson(dataString,
                                    new TypeToken<Map<String, User>>() {
                                    }.getType());
                            fragment.setUser(userMap.get("user"));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case FOLLOWADD:
                case FOLLOWCANCEL:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String dataString = RSAUtil.segDecode((String) baseObject1.getData());
                            map = GsonUtil.fromJson(dataString, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // Gson reads JSON numbers in a Map<String, Object> as Double, hence
                            // the cast and intValue, e.g. 1.0 becomes 1 and shows the followed
                            // icon.
                            int ftype = ((Double) map.get("ftype")).intValue();
                            if (ftype == 0 || 2 == ftype) {
                                fragment.friendIv.setImageResource(R.drawable.friends);
                                fragment.friendIv.setSelected(false);
                            } else {
                                fragment.friendIv.setImageResource(R.drawable.friends_attention);
                                fragment.friendIv.setSelected(true);
                            }
                            // When the server sets isFillInfo to true, the viewer is prompted to
                            // complete their own profile.
                            if (map.containsKey("isFillInfo")) {
                                boolean isFillInfo = (boolean) map.get("isFillInfo");
                                if (isFillInfo) {
                                    fragment.showFollowFillInfoDialog();
                                }
                            }

                            // The reply's id and new ftype are pushed to the home banner adapter
                            // so it shows the same follow state.
                            String uidString = (String) map.get("id");
                            homeFragment.bannerFragment.mAdapter.setFType(ftype, uidString);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Cover upload reply; the cover image itself is not reloaded here.
                case UPLOADTAG:
                    HGToast.makeText(fragment.getActivity(), "封面图片上传成功，等待审核通过后显示", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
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
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the share menu item to the options menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_active_share, menu);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // A camera result is rotated upright, compressed with Luban, then uploaded as the "files"
        // part to set/set-topimg; success arrives as UPLOADTAG and compression failure shows a
        // toast.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, getActivity());
            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(File file) {
                    new OKHttpUtils("set/set-topimg", UPLOADTAG)
                            .uploadFile("files", file, mHandler);
                }
                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode == SELECT_PIC_KITKAT && resultCode == Activity.RESULT_OK) {
            // An album result is resolved from its Uri to a file path, through GalleryUtil.getPath
            // on KitKat and later and GalleryUtil.selectImage before that.
            Uri pickUri = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pathName = GalleryUtil.getPath(getActivity(), pickUri);
            } else {
                pathName = GalleryUtil.selectImage(getActivity(), data);
            }
            pathName = PhotoBitmapUtils.amendRotatePhoto(pathName, getActivity());
            // Stops when no path came out of the resolve and rotate steps.
            if (pathName == null) {
                return;
            }
            ImageUtils.lubanImage(getActivity(), pathName, new OnCompressListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(File file) {
                    new OKHttpUtils("set/set-topimg", UPLOADTAG)
                            .uploadFile("files", file, mHandler);
                }
                @Override
                public void onError(Throwable e) {
                    HGToast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Runs for every result so the share SDK also receives replies from the activities it
        // started.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built on first use and then reused.
     */
    private Dialog followFillInfoDialog;

    /**
     * The first call builds the dialog, which showInstance displays; later calls only show it
     * again.
     */
    private void showFollowFillInfoDialog(){
        if (followFillInfoDialog==null) {
            initFollowFillInfoDialog();
        }else {
            followFillInfoDialog.show();
        }
    }

    private void initFollowFillInfoDialog() {
        // Confirm opens FillInfoActivity with true after dismissing; cancel only dismisses.
        followFillInfoDialog = new MyAlertDialog(getActivity(),"完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }
            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(getActivity(),true);
            }
        }).showInstance();
    }

    /**
     * Reports the value last passed to setShow.
     */
    public boolean isShow() {
        return isShow;
    }

    private boolean isShow = false;

    /**
     * A shown page switches the status bar to light mode and a hidden one to dark mode.
     */
    public void setShow(boolean show) {
        isShow = show;
        if (show) {
            StatusBarUtil.setLightMode(getActivity());
        } else {
            StatusBarUtil.setDarkMode(getActivity());
        }
    }

    /**
     * Lets other screens set the follow icon by ftype using the same 0-or-2 rule; does nothing
     * before the views exist.
     */
    public void setFriendIv(int ftype) {
        if (friendIv!=null){
            if (ftype == 0 || 2 == ftype) {
                friendIv.setImageResource(R.drawable.friends);
                friendIv.setSelected(false);
            } else {
                friendIv.setImageResource(R.drawable.friends_attention);
                friendIv.setSelected(true);
            }
        }
    }
}
