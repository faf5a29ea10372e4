/*
 * Builds the profile tab: it inflates the layout, sizes the cover, links each entry row to its
 * screen, and shows the signed-in user's data. Every network call goes through OKHttpUtils with a
 * tag and posts to the shared MyHandler. The handler decrypts each reply with RSAUtil, parses it
 * with Gson, and routes it by tag to setUser, setVersion, setAdModel or the verification flow.
 * Version and ad data are requested once when the view is created; user data is requested on every
 * resume and whenever the tab is unhidden. The share dialog sits behind a storage-permission check
 * run through EasyPermissions, and the three lazily built dialogs are released in onDestroy.
 */
package com.cydanex.meitu.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.AboutUsActivity;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ApplyOpenContactActivity;
import com.cydanex.meitu.activity.AuthenOrgActivity;
import com.cydanex.meitu.activity.AuthenPeopleActivity;
import com.cydanex.meitu.activity.AuthenticDescActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.FansActivity;
import com.cydanex.meitu.activity.FriendsActivity;
import com.cydanex.meitu.activity.IdeaBackActivity;
import com.cydanex.meitu.activity.LoginActivity;
import com.cydanex.meitu.activity.MyCollectionActivity;
import com.cydanex.meitu.activity.MyCommentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.MySubscribeActivity;
import com.cydanex.meitu.activity.OpenContactActivity;
import com.cydanex.meitu.activity.SecurityActivity;
import com.cydanex.meitu.activity.WebActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.AuthState;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GlideCacheUtil;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.MyCornerImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Describe：app内个人中心tab
 */
public class MyFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {


    ImageView coverIv;//顶部背景图
    MyCornerImageView headIv;//头像
    ImageView renzhengIv;//是否认证标识
    TextView nameTv;//姓名
    TextView attentionNumTv;//关注数
    TextView fansNumTv;//粉丝数
    LinearLayout attentionLayout;//我的关注布局
    LinearLayout fansLayout;//我的粉丝布局
    LinearLayout collectionLayout;//我的收藏布局
    LinearLayout zuopinLayout;//作品布局
    LinearLayout commentLayout;//我的评论布局
    RelativeLayout sampleSaleLayout;//样片展商布局
    RelativeLayout authenticLayout;//成为认证摄影师布局
    TextView authenticationTv;//认证时状态
    RelativeLayout personCardLayout;//开通个人名片布局
    TextView applyPersonCardTv;//开通个人名片状态
    RelativeLayout ideaBackLayout;//意见反馈布局
    RelativeLayout secureLayout;//账户与安全布局
    RelativeLayout hrLayout;//人力布局
    RelativeLayout clearLayout;//清除缓存布局
    TextView memorySizeTv;//清除后的缓存大小
    RelativeLayout aboutUsLayout;//关于我们布局
    RelativeLayout recommendLayout;//推荐给好友
    RelativeLayout checkVersionLayout;//检查版本布局
    TextView checkVersionTv;//检查版本
    boolean hasNewVersion = false;//是不是有新版本
    LinearLayout adLayout;//广告布局
    ImageView adIv;//广告图
    LinearLayout subscribeLayout;//我的订阅布局
    //user model
    User mUser;
    //退出登录的提示框
    Dialog logoutDialog;
    TextView logoutTv;//退出登录按钮
    //分享弹框
    Dialog shareDialog;

    Dialog versionDialog;

    /**
     * Created in onCreateView before any request goes out, because every OKHttpUtils call in this
     * class posts its reply to this handler.
     */
    MyHandler mHandler;

    //请求个人信息的tag
    private static final int LOADUSERDATA = 1000;
    //检测认证流程的tag
    private static final int AUTHTAG = 1001;
    //检测是否有新版本
    private static final int VERSIONTAG = 1002;
    //加载广告
    private static final int LOADADTAG = 2000;

    private static final int PERMISSION_STORAGE_CODE = 1000;

    private static final int PICSALE = 2001;

    /**
     * Both storage permissions are checked and requested together, and showShareDialog goes ahead
     * only when all of them are held.
     */
    String[] storagePermission = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The handler must exist before loadVersionData and loadAdData run, since both post to it
        // at once.
        mHandler = new MyHandler(this);
        initViews(view);
        addListener();
        // Version and ad data are fetched once per view creation. User data is fetched later, in
        // onResume and onHiddenChanged.
        loadVersionData();
        loadAdData();
        return view;
    }

    /**
     * The reply comes back as a VERSIONTAG message and ends in setVersion, which decides whether
     * the check-version badge shows.
     */
    protected void loadVersionData() {
        new OKHttpUtils("site/version", VERSIONTAG).postRequest(mHandler);
    }

    /**
     * 请求广告位数据
     */
    private void loadAdData() {
        Map<String, String> map = new HashMap<>();
        // Fixed ad-slot id sent to the ad endpoint. The reply comes back under LOADADTAG and goes
        // to setAdModel, which also receives null on failure so the slot hides.
        map.put("id", "24");
        new OKHttpUtils("adv/adv-data", LOADADTAG, map).postRequest(mHandler);
    }

    /**
     * Looks up every view once. addListener, setUser, setVersion and setAdModel all assume these
     * fields are set.
     */
    protected void initViews(View view) {
        coverIv = view.findViewById(R.id.iv_cover);
        // Keeps the cover height at a 750:318 ratio to the screen width. On a 1080 px wide screen,
        // 1080 * 318 / 750 gives 457 after integer division.
        int coverH = PublicTools.getScreenWidth(getActivity()) * 318 / 750;
        // The cast assumes the cover's parent is a FrameLayout; any other parent would throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverIv.getLayoutParams();
        params.height = coverH;
        coverIv.setLayoutParams(params);
        headIv = view.findViewById(R.id.iv_head);
        renzhengIv = view.findViewById(R.id.iv_renzheng);
        nameTv = view.findViewById(R.id.tv_name);
        attentionNumTv = view.findViewById(R.id.tv_attention);
        fansNumTv = view.findViewById(R.id.tv_fans);
        attentionLayout = view.findViewById(R.id.layout_attention);
        fansLayout = view.findViewById(R.id.layout_fans);
        collectionLayout = view.findViewById(R.id.layout_collection);
        zuopinLayout = view.findViewById(R.id.layout_photomanager);
        commentLayout = view.findViewById(R.id.layout_comment);
        subscribeLayout = view.findViewById(R.id.layout_subscribe);
        sampleSaleLayout = view.findViewById(R.id.layout_sample_sale);
        authenticLayout = view.findViewById(R.id.layout_becomeRenz);
        authenticationTv = view.findViewById(R.id.tv_authentication);
        personCardLayout = view.findViewById(R.id.layout_peron_card);
        applyPersonCardTv = view.findViewById(R.id.tv_apply_card_state);
        ideaBackLayout = view.findViewById(R.id.layout_idea);
        secureLayout = view.findViewById(R.id.layout_secure);
        hrLayout = view.findViewById(R.id.layout_hr);
        clearLayout = view.findViewById(R.id.layout_clearMemory);
        memorySizeTv = view.findViewById(R.id.tv_memorySize);
        aboutUsLayout = view.findViewById(R.id.layout_aboutUs);
        recommendLayout = view.findViewById(R.id.layout_recommend);
        adLayout = view.findViewById(R.id.layout_ad);
        adIv = view.findViewById(R.id.iv_ad);

        logoutTv = view.findViewById(R.id.tv_logout);
        checkVersionLayout = view.findViewById(R.id.layout_checkVersion);
        checkVersionTv = view.findViewById(R.id.tv_checkVersion);

        // Shows the current Glide cache size at startup; the clear-cache handler refreshes this
        // label after clearing.
        String cacheSize = GlideCacheUtil.getInstance().getCacheSize(getActivity());
        memorySizeTv.setText(cacheSize);
    }

    protected void addListener() {
        // These handlers read ApplicationConst.session at click time, so a signed-in session must
        // exist while this tab is visible.
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomePageActivity.show(getActivity(), ApplicationConst.session.getUid());
            }
        });
        attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsActivity.show(getActivity(), ApplicationConst.session.getUid());
            }
        });
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansActivity.show(getActivity(), ApplicationConst.session.getUid());
            }
        });
        zuopinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomePageActivity.show(getActivity(), ApplicationConst.session.getUid());
            }
        });
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.show(getActivity());
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommentActivity.show(getActivity());
            }
        });
        sampleSaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The access token goes in the query string of the info page's address.
                WebActivity.show(getActivity(), "样片展商说明", OKHttpUtils.BASEURL + "site/sample-info?accessToken=" + ApplicationConst.session.getAccessToken());
            }
        });
        authenticLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification state is not kept locally. The click asks the server, and the
                // AUTHTAG branch of MyHandler picks the screen to open.
                new OKHttpUtils("auth/list", AUTHTAG).postRequest(mHandler);
            }
        });
        ideaBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdeaBackActivity.show(getActivity());
            }
        });
        secureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityActivity.show(getActivity());
            }
        });
        hrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUser is set only after user/info returns, and the link may be empty, so clicks
                // before that or without a link do nothing.
                if (null == mUser || TextUtils.isEmpty(mUser.getRcwurl()))
                    return;
                // The source suffix is appended to the stored link exactly as written.
                Uri uri = Uri.parse(mUser.getRcwurl() + "&from=tuapp_android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除缓存
                HGToast.makeText(getActivity(), "正在清除缓存", Toast.LENGTH_SHORT).show();
                GlideCacheUtil.getInstance().clearImageAllCache(getActivity(), new GlideCacheUtil.GlideCallback() {
                    @Override
                    public void onFinish() {
                        // The label update and toast are posted to the UI thread, so they run
                        // there whichever thread calls onFinish.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String cacheSize = GlideCacheUtil.getInstance().getCacheSize(getActivity());
                                memorySizeTv.setText(cacheSize);
                                HGToast.makeText(getActivity(), "清除完成", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.show(getActivity());
            }
        });
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubscribeActivity.show(getActivity());
            }
        });
        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登陆
                if (null == logoutDialog) {
                    logoutDialog = new MyAlertDialog(getActivity(), "是否退出登录？", new MyAlertDialog.MyAlertDialogListener() {
                        @Override
                        public void confirmOnClick() {
                            // Sign-out clears the in-memory session, the stored session string and
                            // the push alias and tags. It then opens login and finishes the host
                            // activity, so this tab is closed along with it.
                            ApplicationConst.session = null;
                            SharedPreferencesHelper.getInstance(getActivity()).putStringValue("session", "");
                            JPushInterface.deleteAlias(getActivity(), 0);
                            JPushInterface.cleanTags(getActivity(), 0);
                            LoginActivity.show(getActivity());
                            getActivity().finish();
                        }

                        @Override
                        public void cancelOnClick() {

                        }
                    }).showInstance();
                } else {
                    logoutDialog.show();
                }
            }
        });
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查版本
                if (hasNewVersion) {
                    if (null == versionDialog) {
                        versionDialog = new MyAlertDialog(getActivity(), "是否下载新版本？", new MyAlertDialog.MyAlertDialogListener() {
                            @Override
                            public void confirmOnClick() {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery.example/app"));
                                getActivity().startActivity(intent);
                            }

                            @Override
                            public void cancelOnClick() {

                            }
                        }).showInstance();
                    } else {
                        versionDialog.show();
                    }
                } else {
                    HGToast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * EasyPermissions calls this method again once every permission for request code 1000 is
     * granted, so the share dialog opens without a second tap.
     */
    @AfterPermissionGranted(1000)
    private void showShareDialog() {
        if (EasyPermissions.hasPermissions(getActivity(), storagePermission)) {
            // The first call builds the dialog through createShareDialog; later calls reopen the
            // cached one.
            if (null == shareDialog) {
                createShareDialog();
            } else {
                shareDialog.show();
            }
        } else {
            EasyPermissions.requestPermissions(this, null, 1000, storagePermission);
        }
    }

    /**
     * Left empty because the annotated showShareDialog already reacts to a full grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so EasyPermissions can dispatch onPermissionsGranted,
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial of the storage request opens the settings dialog. An ordinary
        // denial just leaves the share dialog closed.
        if (PERMISSION_STORAGE_CODE == requestCode && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                    .setPositiveButton("去设置")
                    .setNegativeButton("取消")
                    .build().show();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Returns false for every permission instead of asking the framework.
        return false;
    }

    //创建分享弹框
    protected void createShareDialog() {
        // Each of the five share targets routes to this fragment's onClick. The report and delete
        // rows of the shared layout are hidden here.
        View shareView = View.inflate(getActivity(), R.layout.dialog_share, null);
        shareView.findViewById(R.id.layout_wechat).setOnClickListener(this);
        shareView.findViewById(R.id.layout_circle).setOnClickListener(this);
        shareView.findViewById(R.id.layout_weibo).setOnClickListener(this);
        shareView.findViewById(R.id.layout_qq).setOnClickListener(this);
        shareView.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        shareView.findViewById(R.id.layout_report).setVisibility(View.GONE);
        shareView.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        shareView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        // The result is cached in shareDialog so the cancel button and share() can dismiss it.
        shareDialog = DialogUtils.getInstance(getActivity()).customDialog(shareView);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the five share targets fall through and do nothing.
        switch (v.getId()) {
            case R.id.layout_wechat:
                //分享微信好友
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.layout_circle:
                //微信朋友圈
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.layout_weibo:
                //新浪微博
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.layout_qq:
                //qq
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.layout_qqzone:
                //qq空间
                share(SHARE_MEDIA.QZONE);
                break;
        }
    }

    //开始分享
    protected void share(SHARE_MEDIA share_media) {
        // Shares a fixed app page with a title, a description and the launcher icon as thumbnail;
        // the outcome arrives in shareListener.
        String shareUrl = "https://gallery.example/app";
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle("分享应用示例图库给你");
        umWeb.setDescription("在这里有数万影楼从业者，坚持产出优质的作品……");
        umWeb.setThumb(new UMImage(getActivity(), R.drawable.icon));
        new ShareAction(getActivity()).setPlatform(share_media)
                .withText(umWeb.getTitle()).withMedia(umWeb).setCallback(shareListener).share();
        // The dialog is dismissed after the share is launched. The null check covers a call made
        // before the dialog was built.
        if (null != shareDialog && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    //分享的回调监听
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            HGToast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            HGToast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            HGToast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads user data on each resume so counts and states changed on other screens show up
        // here.
        loadUserData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed and dropped when the fragment is destroyed, so none outlives
        // it.
        if (null != logoutDialog) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        if (null != shareDialog) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (null != versionDialog) {
            versionDialog.dismiss();
            versionDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK, which needs it to finish shares that went through
        // another app.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab switched by hide and show does not pass through onResume, so becoming visible also
        // triggers a reload.
        if (!hidden) {
            loadUserData();
        }
    }

    protected void loadUserData() {
        // The reply arrives as LOADUSERDATA and is applied through setUser.
        new OKHttpUtils("user/info", LOADUSERDATA).postRequest(mHandler);
    }

    /**
     * Called from MyHandler with the parsed user. Every line below dereferences mUser, so the
     * caller must pass a non-null user.
     */
    protected void setUser(User user) {
        this.mUser = user;
        Glide.with(getActivity()).load(mUser.getAvatar()).placeholder(R.drawable.head_placeholder).into(headIv);
        Glide.with(getActivity()).load(mUser.getTopImage()).placeholder(R.drawable.cover).into(coverIv);
        nameTv.setText(mUser.getNickname());
        attentionNumTv.setText(mUser.getFollowNums());
        fansNumTv.setText(mUser.getFanNums());
        // Only "0", "1" and "2" are handled; any other value leaves the badge and label as they
        // were.
        if ("0".equals(mUser.getAuthentication())) {
            renzhengIv.setVisibility(View.GONE);
            authenticationTv.setText("未认证");
        } else if ("1".equals(mUser.getAuthentication()) || "2".equals(mUser.getAuthentication())) {
            renzhengIv.setVisibility(View.VISIBLE);
            authenticationTv.setText("已认证");
        }
        // Status -1 and 0 both read as not opened, 1 to 3 map to their review states, and any
        // other value leaves the label unchanged.
        if (-1 == mUser.getContactStatus() || 0 == mUser.getContactStatus()) {
            applyPersonCardTv.setText("未开通");
        } else if (1 == mUser.getContactStatus()) {
            applyPersonCardTv.setText("审核通过");
        } else if (2 == mUser.getContactStatus()) {
            applyPersonCardTv.setText("审核中");
        } else if (3 == mUser.getContactStatus()) {
            applyPersonCardTv.setText("审核失败");
        }
        // The listener is set again on each update and reads mUser at click time. Status -1 opens
        // the introduction screen; any other status opens the application screen with that status.
        personCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (-1 == mUser.getContactStatus()) {
                    OpenContactActivity.show(getActivity());
                } else {
                    ApplyOpenContactActivity.show(getActivity(), mUser.getContactStatus());
                }
            }
        });
    }

    /**
     * Compares the installed versionName with the server's version and sets hasNewVersion and the
     * badge together. Only NameNotFoundException is caught here. Other exceptions, such as a null
     * or non-numeric version inside compareVersion, propagate to the try block in MyHandler, which
     * logs them.
     */
    protected void setVersion(String version) {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            String curVersionName = packageInfo.versionName;
            boolean isHasNewVersion = compareVersion(curVersionName, version);
            if (isHasNewVersion) {//有新版本
                hasNewVersion = true;
                checkVersionTv.setVisibility(View.VISIBLE);
            } else {//没有新版本
                hasNewVersion = false;
                checkVersionTv.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns true when the first differing dot-separated component, within the shorter length, is
     * larger on the server side. For "1.2.3" against "1.3" it compares 1 with 1, then 2 with 3,
     * and returns true. Components beyond the shorter length are never compared, so "1.2" against
     * "1.2.1" returns false.
     */
    private boolean compareVersion(String curVersionName, String version) {
        String[] strings = curVersionName.split("\\.");
        String[] strings1 = version.split("\\.");
        // The two branches differ only in which array bounds the loop, so no index runs past
        // either array.
        if (strings.length >= strings1.length) {
            for (int i = 0; i < strings1.length; i++) {
                if (Integer.parseInt(strings[i]) > Integer.parseInt(strings1[i])) {
                    return false;
                }
                // Reached only when the current component is not larger. Equal moves on to the
                // next component; smaller means the server version is newer.
                if (Integer.parseInt(strings[i]) >= Integer.parseInt(strings1[i])) {
                    continue;
                } else {
                    return true;
                }
            }
            return false;
        } else {
            for (int i = 0; i < strings.length; i++) {
                if (Integer.parseInt(strings[i]) > Integer.parseInt(strings1[i])) {
                    return false;
                }
                if (Integer.parseInt(strings[i]) >= Integer.parseInt(strings1[i])) {
                    continue;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 设置广告
     */
    private void setAdModel(final AdModel adModel) {
        // Null means no ad or a failed request, and the whole slot is hidden.
        if (null == adModel) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            // Keeps the ad height at a 750:200 ratio; a 1080 px wide screen gives 1080 * 200 / 750
            // = 288.
            int adHeight = PublicTools.getScreenWidth(getActivity()) * 200 / 750;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            layoutParams.height = adHeight;
            Glide.with(getContext()).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);
            adIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad type picks the destination. ContentActivity receives 1 for works and
                    // 2 for articles, and an unknown type does nothing.
                    if ("user".equals(adModel.getType())) {
                        MyHomePageActivity.show(getContext(), adModel.getId());
                    } else if ("works".equals(adModel.getType())) {
                        ContentActivity.show(getContext(), adModel.getId(), 1);
                    } else if ("activity".equals(adModel.getType())) {
                        ActiveDetailActivity.show(getContext(), adModel.getId(), adModel.getTitle());
                    } else if ("h5".equals(adModel.getType())) {
                        ActiveWebActivity.show(getContext(), adModel);
                    } else if ("article".equals(adModel.getType())) {
                        ContentActivity.show(getContext(), adModel.getId(), 2);
                    } else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel, getActivity());
                    }
                }
            });
        }
    }

    //网络请求处理
    private class MyHandler extends Handler {
        WeakReference<MyFragment> mFragment;

        private MyHandler(MyFragment fragment) {
            mFragment = new WeakReference<MyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message reads the fragment fresh from the weak reference.
            MyFragment fragment = mFragment.get();
            switch (msg.what) {
                // Error messages carry the failed request's tag in arg1. Ad errors stay silent,
                // verification errors show a long toast, and other errors a short one; empty error
                // text shows nothing.
                case -1:
                    //请求错误
                    String err = (String) msg.obj;
                    if (!TextUtils.isEmpty(err) && LOADADTAG != msg.arg1) {
                        if (AUTHTAG == msg.arg1) {
                            HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                        } else {
                            HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case LOADUSERDATA:
                    //加载个人信息
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // The payload must be a String. It is decrypted, parsed as a map, and its
                    // "user" entry passed on. Decryption or parse failures are only logged, so the
                    // previous user data stays on screen.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, User> map = GsonUtil.fromJson(json, new TypeToken<Map<String, User>>() {
                            }.getType());
                            User user = map.get("user");
                            fragment.setUser(user);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case AUTHTAG:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) baseObject1.getData());
                            AuthState authState = GsonUtil.fromJson(json, AuthState.class);
                            // Authentication "0" means not verified. Status 0 with type 0 opens
                            // the description page with 1; type 1 or 2 opens the person or
                            // organization form with the current status; type -1 shows the server
                            // message and opens the description page with 0. "1" or "2" opens the
                            // matching form with 4.
                            if ("0".equals(authState.getAuthentication())) {
                                //未认证或认证失败
                                if (0 == authState.getStatus() && 0 == authState.getType()) {
                                    //未填写个人或企业信息或填写了信息但是认证失败
                                    AuthenticDescActivity.show(fragment.getActivity(), 1);
                                } else if (1 == authState.getType()) {
                                    //填写了个人认证
                                    AuthenPeopleActivity.show(fragment.getActivity(), authState.getStatus());
                                } else if (2 == authState.getType()) {
                                    //填写了企业认证
                                    AuthenOrgActivity.show(fragment.getActivity(), authState.getStatus());
                                } else if (-1 == authState.getType()) {
                                    HGToast.makeText(getActivity(), authState.getMsg(), Toast.LENGTH_SHORT).show();
                                    AuthenticDescActivity.show(fragment.getActivity(), 0);
                                }
                            } else if ("1".equals(authState.getAuthentication())) {
                                //个人认证
                                AuthenPeopleActivity.show(fragment.getActivity(), 4);
                            } else if ("2".equals(authState.getAuthentication())) {
                                //企业认证
                                AuthenOrgActivity.show(fragment.getActivity(), 4);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case VERSIONTAG:
                    BaseObject baseObject11 = (BaseObject) msg.obj;
                    if (baseObject11.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) baseObject11.getData());
                            // The "v" entry holds the server version. If it is absent, setVersion
                            // fails inside compareVersion, and the exception is caught and logged
                            // below.
                            Map<String, String> mapData = GsonUtil.fromJson(json, new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            String version = mapData.get("v");
                            fragment.setVersion(version);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADADTAG:
                    BaseObject obj = (BaseObject) msg.obj;
                    // Every failure path, whether non-String data or a decryption or parse error,
                    // hides the ad slot through setAdModel(null).
                    if (obj.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) obj.getData());
                            AdModel adModel = GsonUtil.fromJson(json, AdModel.class);
                            fragment.setAdModel(adModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.setAdModel(null);
                        }
                    } else {
                        fragment.setAdModel(null);
                    }
                    break;
            }
        }
    }
}
