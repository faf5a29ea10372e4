/*
 * Shows the detail page of one work (openType 1) or one image-text article (any other openType).
 * The page is identified by the id passed in the intent. onCreate reads the extras and calls
 * loadDetailData. Responses then arrive on MyHandler in a fixed chain: the detail response starts
 * the liker and comment-template requests, the liker response starts the first comment page, and
 * that page calls setContentToView to bind everything at once. Every payload is a string that
 * RSAUtil.segDecode turns into JSON for Gson. After binding, the loaded web page talks back
 * through the "App" JavaScript interface to report its height and open links.
 */
package com.cydanex.meitu.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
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
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CommentModelAdapter;
import com.cydanex.meitu.adpater.ContentCommentListAdapter;
import com.cydanex.meitu.adpater.HrRvAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.contract.IContentPresenter;
import com.cydanex.meitu.contract.IContentView;
import com.cydanex.meitu.model.ActiveDetailInfo;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.AddCommentResult;
import com.cydanex.meitu.model.Contact;
import com.cydanex.meitu.model.ContentComment;
import com.cydanex.meitu.model.ContentReplyComment;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.presenter.ContentPresenter;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.DownLoadImageService;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.ImageDownLoadCallBack;
import com.cydanex.meitu.util.MessageEvent;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MentionEditText;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.MyCornerImageView;
import com.cydanex.meitu.view.MyListView;
import com.cydanex.meitu.view.OnMultiClickListener;
import com.cydanex.meitu.view.X5WebView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Several roles meet in this one object: click handler for the rows of both share dialogs, the
 * view side of ContentPresenter, and the receiver of EasyPermissions callbacks for the storage
 * permission.
 */
public class ContentActivity extends BaseActivity implements View.OnClickListener, IContentView, EasyPermissions.PermissionCallbacks {

    private MyCornerImageView headIv;
    private TextView nameTv;
    private Button saleBtn;

    /**
     * Comment templates offered in the comment dialog. The COMMENTMODELTAG response replaces the
     * whole list. Starting as an empty list lets showAddCommentDialog size and bind it before that
     * response arrives.
     */
    private List<String> commentModels = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    /**
     * Set to null in onDestroy, which is why the posted callbacks and the animation listener check
     * it for null before use.
     */
    private X5WebView webView;

    /**
     * Its checked state mirrors mProduction.getIslikes() == 1, set in setContentToView and again
     * in setLikeState.
     */
    private ShineButton likeIv;
    private LinearLayout zanUserLayout;
    private MyCornerImageView topHeadIv;
    private ImageView renzhengIv;
    private TextView topNameTv;
    private ImageView fStateIv;
    private LinearLayout otherWorkLayout;
    private TextView topCommentNumTv;
    private RelativeLayout authorLayout;
    private ImageView adIv;
    private FrameLayout userAdLayout;
    private ImageView userAdIv;

    private LinearLayout voteLayout;
    private ImageView activeThumbIv;
    private TextView pollTv;
    private TextView rankingTv;
    private TextView voteTv;
    private TextView gotoActiveTv;

    private LinearLayout contactLayout;
    private LinearLayout contactPhoneLayout;
    private LinearLayout contactQQLayout;
    private LinearLayout phoneandQQLayout;
    private TextView contactPhoneTv;
    private TextView contactQQTv;
    private ImageView wechatIv;

    private LinearLayout hrLayout;
    private LinearLayout moreHrLayout;
    private RecyclerView hrRv;

    private MyListView commentLv;
    private TextView bottomCommentNumTv;
    private TextView commentTv;
    private ImageView commentIv;
    private ImageView collectIv;
    private ImageView shareIv;

    /**
     * Rebuilt in setContentToView around the list stored in mContentComments, so later addAll, add
     * and remove calls on that field show up after notifyDataSetChanged.
     */
    private ContentCommentListAdapter adapter;
    /**
     * Full-screen popup with the author's contact QR image, built the first time the QR thumbnail
     * is tapped.
     */
    private PopupWindow ecodePw;
    private Dialog optionDialog;
    private Dialog shareDialog;
    private Dialog delDialog;
    private Dialog commentDelDialog;
    private Dialog sampleSaleDialog;
    private Dialog fillInfoDialog;
    private Dialog followFillInfoDialog;

    private Dialog mCommentEditDialog;
    private MentionEditText commentEt;

    /**
     * These cached copies are filled only by setContentToView; click listeners wired in
     * addListener read them, not the handler's fields.
     */
    private List<Production> mOtherProduction;
    private List<ContentComment> mContentComments;
    private AdModel mAdInfo;
    private AdModel mUserAdInfo;
    private Contact mContact;
    private List<User> mZanUsers;

    private FrameLayout progressLayout;

    private Production mProduction;
    /**
     * Total number of likers, which can be larger than the avatar list. Values above 9 switch
     * initZanUserLayout to nine avatars plus a count bubble. It must be set before
     * initZanUserLayout runs.
     */
    private int zanUserCount;

    /**
     * Last comment page shown. setContentToView resets it to 1, load-more asks for currentPage +
     * 1, and LOADMORECOMMENT replaces it with the page number the server sends back.
     */
    private int currentPage = 1;

    /**
     * Index in mContentComments of the comment waiting for delete confirmation, or -1 when none.
     * The adapter's del callback sets it, the confirm button and delSuccess read it, and
     * delSuccess resets it.
     */
    private int delPosition = -1;

    /**
     * Intent id of the shown item. It is sent as "id" or "wid" depending on the endpoint.
     */
    private String detailId;

    /**
     * When true, the options dialog offers delete (and edit for works) in place of report.
     */
    private boolean showDelete = false;

    /**
     * A value of 1 makes the final back press open MainActivity and finish, not return to the
     * previous screen.
     */
    private int backToHome = 0;

    /**
     * Last height in pixels set on the web view by resize, kept so a return to portrait can apply
     * it again.
     */
    private float webHeight = 0f;

    /**
     * Picks the endpoint family and the shared link. 1 uses the works endpoints; 2, as sent from
     * ad and article links, uses the image-text ones. createOptionDialog tests for 2 exactly.
     */
    private int openType = 1;

    /**
     * Request codes that OKHttpUtils returns as msg.what to mHandler; on failure the code comes
     * back in arg1 of a -1 message. The value 1000 is also used, as a separate code, for the
     * storage permission request and the friend-picker activity result.
     */
    private static final int LOADDETAILDATA = 1000;
    private static final int ZANUSERTAG = 1001;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int LOADMORECOMMENT = 1003;
    private static final int ZANTAG = 1004;
    private static final int COLLECTTAG = 1005;
    private static final int ADDCOMMENT = 1006;
    private static final int DELCOMMENT = 1007;
    private static final int DELETETAG = 1008;
    private static final int VOTETAG = 3000;
    private static final int COMMENTMODELTAG = 4000;
    private static final int COMMENTMODELEDIT = 4001;

    /**
     * Both follow codes share one handler branch, because the server's ftype answer alone decides
     * the new icon.
     */
    private static final int FOLLOWADD = 1010;
    private static final int FOLLOWCANCEL = 1011;

    /**
     * Intent extra keys. ID doubles as the "id" request parameter name.
     */
    private static final String ID = "id";
    private static final String SHOWDELETE = "showDelete";
    private static final String BACKHOME = "backHome";
    private static final String OPENTYPE = "openType";

    /**
     * Static, holding the activity only through a WeakReference, so a network reply that lands
     * after the page is gone finds null and does nothing. Its fields carry data between messages:
     * the detail response stores production, other works, ads and contact here, and the later
     * comment-list message hands them all to setContentToView.
     */
    private static class MyHandler extends Handler {
        WeakReference<ContentActivity> mActivity;

        Production production;
        List<Production> productions;
        AdModel adInfo;
        AdModel userAdInfo;
        Contact contact;
        List<User> zanUsers;

        private MyHandler(ContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Each case decodes its own payload. Decode or parse errors are caught and only logged, so
         * a failed step ends the chain silently. Gson maps untyped JSON numbers to Double, which
         * is why numeric fields are cast to Double before intValue().
         */
        @Override
        public void handleMessage(Message msg) {
            ContentActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Like toggle reply: status, nums and id sit under "data", and the refreshed liker
                // list is at the top level under "list". For example, nums 12 sets zanUserCount to
                // 12, so the layout shows nine avatars and a bubble reading "12". Only works
                // (openType 1) broadcast the new state through EventBus.
                case ZANTAG:
                    BaseObject bo2 = (BaseObject) msg.obj;
                    if (bo2.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) bo2.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            int status = ((Double) ((Map) dataMap.get("data")).get("status")).intValue();
                            activity.setLikeState(status);
                            activity.zanUserCount = ((Double) ((Map) dataMap.get("data")).get("nums")).intValue();
                            zanUsers = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            activity.initZanUserLayout(zanUsers);
                            if (1 == activity.openType) {
                                String id = (String) ((Map) dataMap.get("data")).get("id");
                                EventBus.getDefault().post(new MessageEvent(id, status, MessageEvent.MsgType.MsgLick));
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Collect toggle reply: unlike the like reply, status and id sit at the top level
                // of the decoded map.
                case COLLECTTAG:
                    BaseObject bo1 = (BaseObject) msg.obj;
                    if (bo1.getData() instanceof String) {
                        try {
                            Map<String, Object> map1 = GsonUtil.fromJson(RSAUtil.segDecode((String) bo1.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            int status = ((Double) map1.get("status")).intValue();
                            activity.setCollectState(status);
                            if (1 == activity.openType) {
                                String id = (String) map1.get("id");
                                EventBus.getDefault().post(new MessageEvent(id, status, MessageEvent.MsgType.MsgCollect));
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // The new comment is inserted into the list locally by addNewComment, without
                // fetching the comment list again.
                case ADDCOMMENT:
                    BaseObject bo0 = (BaseObject) msg.obj;
                    if (bo0.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) bo0.getData());
                            MyLog.Log("ADDCOMMENT", json);
                            AddCommentResult addCommentResult = GsonUtil.fromJson(json, AddCommentResult.class);
                            activity.addNewComment(addCommentResult);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // The work was deleted on the server, so the page closes.
                case DELETETAG:
                    HGToast.makeText(activity, "作品删除成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case DELCOMMENT:
                    activity.delSuccess();
                    break;
                // Start of the loading chain. It keeps the detail, other works and the optional
                // ad, contact and user-ad blocks on the handler, then requests likers and comment
                // templates. Optional blocks are overwritten only when their key is present, so a
                // later reload keeps earlier values for absent keys. The page itself is bound only
                // once the comment list arrives.
                case LOADDETAILDATA:
                    BaseObject bo = (BaseObject) msg.obj;
                    if (bo.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) bo.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            production = GsonUtil.fromJson(dataMap.get("data"), Production.class);
                            productions = GsonUtil.fromJson(dataMap.get("otherWorks"), new TypeToken<List<Production>>() {
                            }.getType());
                            if (dataMap.get("advData") != null) {
                                adInfo = GsonUtil.fromJson(dataMap.get("advData"), AdModel.class);
                            }
                            if (dataMap.get("userContact") != null) {
                                contact = GsonUtil.fromJson(dataMap.get("userContact"), Contact.class);
                            }
                            if (dataMap.get("userAdvData") != null) {
                                userAdInfo = GsonUtil.fromJson(dataMap.get("userAdvData"), AdModel.class);
                            }
                            activity.loadZanUserData();
                            activity.loadCommentModelData();
                            if (1 == production.getIs_sale()) {
                                activity.saleBtn.setVisibility(View.VISIBLE);
                            } else {
                                activity.saleBtn.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // The count comes as a JSON string, hence Integer.parseInt; a non-numeric value
                // throws and stops the chain here. On success it requests the first comment page.
                case ZANUSERTAG:
                    BaseObject bo3 = (BaseObject) msg.obj;
                    if (bo3.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) bo3.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            zanUsers = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            activity.zanUserCount = Integer.parseInt((String) dataMap.get("count"));
                            activity.loadCommentData();
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case VOTETAG:
                    HGToast.makeText(activity, "投票成功", Toast.LENGTH_SHORT).show();
                    activity.voteSuccess();
                    break;
                // Edit flow: the decoded payload goes as a raw string to OldPublishActivity under
                // request code COMMENTMODELEDIT. onActivityResult reloads the detail when that
                // screen returns.
                case COMMENTMODELEDIT:
                    activity.hideProgressDialog();
                    if (activity.optionDialog != null && activity.optionDialog.isShowing()) {
                        activity.optionDialog.dismiss();
                    }
                    BaseObject bo4 = (BaseObject) msg.obj;
                    if (bo4.getData() instanceof String) {
                        try {
                            OldPublishActivity.show(activity, RSAUtil.segDecode((String) bo4.getData()), COMMENTMODELEDIT);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case COMMENTMODELTAG:
                    BaseObject bo10 = (BaseObject) msg.obj;
                    if (bo10.getData() instanceof String) {
                        try {
                            List<String> models = GsonUtil.fromJson(RSAUtil.segDecode((String) bo10.getData()), new TypeToken<ArrayList<String>>() {
                            }.getType());
                            activity.commentModels = models;
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Last link of the chain: the first comment page plus everything cached on the
                // handler is bound in a single setContentToView call.
                case LOADCOMMENTDATA:
                    BaseObject bo5 = (BaseObject) msg.obj;
                    if (bo5.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) bo5.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<ContentComment> contentComments = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<ContentComment>>() {
                            }.getType());
                            activity.setContentToView(production, productions, zanUsers, contentComments, contact, adInfo, userAdInfo);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Next comment page. The server's "page" value becomes currentPage. A non-string
                // payload is treated as the end of the list; a decode failure only closes the
                // footer.
                case LOADMORECOMMENT:
                    BaseObject bo6 = (BaseObject) msg.obj;
                    if (bo6.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) bo6.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<ContentComment> contentComments = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<ContentComment>>() {
                            }.getType());
                            activity.currentPage = Integer.parseInt((String) dataMap.get("page"));
                            activity.addComment(contentComments);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.finishLoad();
                        }
                    } else {
                        activity.addComment(null);
                    }
                    break;
                // ftype from the server is stored on the author and drives the icon, using the
                // same mapping as setContentToView: 0 or 2 shows the add icon, 1 the attention
                // icon, 3 the mutual icon. If isFillInfo is true, a prompt to complete the profile
                // follows.
                case FOLLOWADD:
                case FOLLOWCANCEL:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            Map<String, Object> dataMap = GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            int ftype = ((Double) dataMap.get("ftype")).intValue();
                            activity.mProduction.getUserInfo().setFtype(ftype);
                            if (0 == activity.mProduction.getUserInfo().getFtype() || 2 == activity.mProduction.getUserInfo().getFtype()) {
                                activity.fStateIv.setImageResource(R.drawable.add_white);
                                activity.fStateIv.setBackgroundResource(R.drawable.add_black_shape);
                            } else if (1 == activity.mProduction.getUserInfo().getFtype()) {
                                activity.fStateIv.setImageResource(R.drawable.attention);
                                activity.fStateIv.setBackgroundResource(R.drawable.attention_shape);
                            } else if (3 == activity.mProduction.getUserInfo().getFtype()) {
                                activity.fStateIv.setImageResource(R.drawable.mutualattention);
                                activity.fStateIv.setBackgroundResource(R.drawable.mutualattention_shape);
                            }
                            if (dataMap.containsKey("isFillInfo") && (boolean) dataMap.get("isFillInfo")) {
                                activity.showFollowFillInfoDialog();
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Failure path: obj holds the message text, arg1 the failing request code, and
                // arg2, as read here, a status code. A failed detail load leaves the page. An
                // add-comment failure with status 400 whose text mentions completing the profile
                // opens the fill-info dialog, which is built on first use.
                case -1:
                    activity.hideProgressDialog();
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    activity.finishLoad();
                    if (msg.arg1 == LOADDETAILDATA) {
                        activity.onBackPressed();
                    } else if (msg.arg1 == ADDCOMMENT && msg.arg2 == 400 && ((String) msg.obj).contains("完善资料")) {
                        if (activity.fillInfoDialog == null) {
                            activity.initFillInfoDialog();
                        } else {
                            activity.fillInfoDialog.show();
                        }
                    }
                    break;
            }
        }
    }

    private MyHandler mHandler;
    /**
     * Share SDK callbacks. Only a successful share is also reported to the presenter, together
     * with the platform used.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            HGToast.makeText(ContentActivity.this, "分享成功", Toast.LENGTH_LONG).show();
            mPresenter.share(mProduction, share_media);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            HGToast.makeText(ContentActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            HGToast.makeText(ContentActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Receives the QR download result from DownLoadImageService's worker thread on the main
     * thread. 1 means saved and closes the QR popup; 0 means failed.
     */
    @SuppressLint("HandlerLeak")
    final Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                HGToast.makeText(ContentActivity.this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 1) {
                HGToast.makeText(ContentActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
                ecodePw.dismiss();
            }
        }
    };


    /**
     * Each overload sets the item id and openType. The others add the delete flag or the
     * back-to-home flag, and extras left out fall back to the defaults read in onCreate.
     */
    public static void show(Context context, String id, int openType) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(OPENTYPE, openType);
        context.startActivity(intent);
    }

    public static void show(Context context, String id, int openType, boolean showDelete) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(SHOWDELETE, showDelete);
        intent.putExtra(OPENTYPE, openType);
        context.startActivity(intent);
    }

    public static void show(Context context, String id, int openType, int backHome) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(BACKHOME, backHome);
        intent.putExtra(OPENTYPE, openType);
        context.startActivity(intent);
    }

    /**
     * mHandler must exist before loadDetailData, since every request posts its reply to it.
     * Missing extras default to no delete, normal back navigation and openType 1.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mHandler = new MyHandler(this);
        detailId = getIntent().getStringExtra(ID);
        showDelete = getIntent().getBooleanExtra(SHOWDELETE, false);
        backToHome = getIntent().getIntExtra(BACKHOME, 0);
        openType = getIntent().getIntExtra(OPENTYPE, 1);
        initViews();
        loadDetailData();
    }


    /**
     * Finds the views only. Nothing that reads mProduction is wired here, because it is first set
     * in setContentToView.
     */
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    protected void initViews() {
        progressLayout = findViewById(R.id.layout_progress);
        // The loading overlay swallows every touch, so the page beneath cannot be used until
        // onPageFinished hides it.
        progressLayout.setOnTouchListener((v, event) -> true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        // The menu's share item opens the options dialog. The first tap builds it through
        // createOptionDialog; later taps show the same instance again.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_content_share:
                    if (optionDialog == null) {
                        createOptionDialog();
                    } else {
                        optionDialog.show();
                    }
                    break;
            }
            return true;
        });

        headIv = findViewById(R.id.iv_head);
        nameTv = findViewById(R.id.tv_authorName);
        saleBtn = findViewById(R.id.btn_sale);
        refreshLayout = findViewById(R.id.layout_refresh);
        // Pull-to-refresh is off; the layout is used only for its load-more footer, which pages
        // comments.
        refreshLayout.setEnableRefresh(false);
        webView = (X5WebView) findViewById(R.id.webView);
        likeIv = findViewById(R.id.iv_like);
        zanUserLayout = findViewById(R.id.layout_zanUser);
        topHeadIv = findViewById(R.id.iv_user_head);
        renzhengIv = findViewById(R.id.iv_renzheng);
        topNameTv = findViewById(R.id.tv_name);
        fStateIv = findViewById(R.id.iv_state);
        otherWorkLayout = findViewById(R.id.layout_otherWorks);
        topCommentNumTv = findViewById(R.id.tv_commentNum);
        authorLayout = findViewById(R.id.layout_author);
        adIv = findViewById(R.id.iv_ad);
        userAdLayout = findViewById(R.id.layout_user_ad);
        userAdIv = findViewById(R.id.iv_user_ad);
        voteLayout = findViewById(R.id.layout_vote);
        activeThumbIv = findViewById(R.id.iv_detail_active);
        pollTv = findViewById(R.id.tv_poll);
        rankingTv = findViewById(R.id.tv_ranking);
        voteTv = findViewById(R.id.tv_vote);
        gotoActiveTv = findViewById(R.id.tv_goto_active);
        contactLayout = findViewById(R.id.layout_contact);
        contactPhoneLayout = findViewById(R.id.layout_contact_phone);
        contactQQLayout = findViewById(R.id.layout_contact_qq);
        phoneandQQLayout = findViewById(R.id.layout_phone_qq);
        contactPhoneTv = findViewById(R.id.tv_contact_phone);
        contactQQTv = findViewById(R.id.tv_contact_qq);
        wechatIv = findViewById(R.id.iv_contact_wechat);
        hrLayout = findViewById(R.id.layout_hr);
        moreHrLayout = findViewById(R.id.layout_hr_more);
        hrRv = findViewById(R.id.rv_hr);
        commentLv = findViewById(R.id.lv_comment);
        mContentComments = new ArrayList<>();
        // Starts with an empty list so the list view has an adapter before any data;
        // setContentToView replaces both.
        adapter = new ContentCommentListAdapter(this, mContentComments);
        commentLv.setAdapter(adapter);
        commentTv = findViewById(R.id.tv_comment);
        commentIv = findViewById(R.id.iv_comment);
        bottomCommentNumTv = findViewById(R.id.tv_bottom_comment_num);
        collectIv = findViewById(R.id.iv_collection);
        shareIv = findViewById(R.id.iv_share);

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scrollview);
        LinearLayout stopScrollLayout = findViewById(R.id.stop_scroll);
        // Jumps the scroll view to the top of the stop_scroll layout, where the comment section is
        // reached.
        commentIv.setOnClickListener(v -> nestedScrollView.scrollTo(0,stopScrollLayout.getTop()));
    }

    /**
     * Uses the same layout as the share dialog, plus management rows. With showDelete, report is
     * hidden and delete is shown; edit appears too unless openType is exactly 2, where a spacer
     * takes its place. Without it, only report is added.
     */
    protected void createOptionDialog() {
        View v = View.inflate(this, R.layout.dialog_share, null);
        v.findViewById(R.id.layout_wechat).setOnClickListener(this);
        v.findViewById(R.id.layout_circle).setOnClickListener(this);
        v.findViewById(R.id.layout_weibo).setOnClickListener(this);
        v.findViewById(R.id.layout_qq).setOnClickListener(this);
        v.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        if (showDelete) {
            v.findViewById(R.id.layout_report).setVisibility(View.GONE);
            v.findViewById(R.id.layout_delete).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_delete).setOnClickListener(this);
            v.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            v.findViewById(R.id.layout_empty2).setVisibility(View.GONE);
            if (openType == 2) {
                v.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_edit).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layout_edit).setOnClickListener(this);
            }
        } else {
            v.findViewById(R.id.layout_report).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_report).setOnClickListener(this);
            v.findViewById(R.id.layout_delete).setVisibility(View.GONE);
            v.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            v.findViewById(R.id.layout_edit).setVisibility(View.GONE);
        }
        v.findViewById(R.id.btn_cancel).setOnClickListener(v1 -> optionDialog.dismiss());
        optionDialog = DialogUtils.getInstance(this).customDialog(v);
    }

    /**
     * Share-only variant opened from the bottom bar share icon: report, delete and edit are all
     * hidden.
     */
    protected void createShareDialog() {
        View v = View.inflate(this, R.layout.dialog_share, null);
        v.findViewById(R.id.layout_wechat).setOnClickListener(this);
        v.findViewById(R.id.layout_circle).setOnClickListener(this);
        v.findViewById(R.id.layout_weibo).setOnClickListener(this);
        v.findViewById(R.id.layout_qq).setOnClickListener(this);
        v.findViewById(R.id.layout_qqzone).setOnClickListener(this);
        v.findViewById(R.id.layout_report).setVisibility(View.GONE);
        v.findViewById(R.id.layout_delete).setVisibility(View.GONE);
        v.findViewById(R.id.layout_edit).setVisibility(View.GONE);
        v.findViewById(R.id.btn_cancel).setOnClickListener(v1 -> shareDialog.dismiss());
        shareDialog = DialogUtils.getInstance(this).customDialog(v);
    }

    /**
     * Only the portrait branch acts: it applies the stored webHeight again at the current screen
     * width. Any exception is logged and not rethrown.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //land

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //port
                webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) webHeight));
            }
        } catch (Exception e) {
            MyLog.e("screen trans", e.getMessage());
        }
    }

    /**
     * Handles the rows of both share dialogs. Platform rows share; report opens ReportActivity.
     * Delete asks for confirmation through a dialog built on first use. Edit shows progress and
     * fetches the editable data, which arrives as COMMENTMODELEDIT.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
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
            case R.id.layout_report:
                ReportActivity.show(this, mProduction.getId());
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                break;
            case R.id.layout_delete:
                if (delDialog == null) {
                    delDialog = new MyAlertDialog(ContentActivity.this, "确认删除该作品？", new MyAlertDialog.MyAlertDialogListener() {
                        @Override
                        public void cancelOnClick() {

                        }

                        @Override
                        public void confirmOnClick() {
                            HashMap<String, String> params = new HashMap<>();
                            params.put(ID, mProduction.getId());
                            new OKHttpUtils("user/works-delete", DELETETAG, params).postRequest(mHandler);
                        }
                    }).showInstance();
                } else {
                    delDialog.show();
                }
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                break;
            case R.id.layout_edit:
                showProgressDialog();
                Map<String, String> map = new HashMap<>();
                map.put(ID, mProduction.getId());
                new OKHttpUtils("user/get-addw-infos", COMMENTMODELEDIT, map).postRequest(mHandler);
                break;
        }
    }

    /**
     * The link path depends on openType and ends with the production id and the current session's
     * uid. The cover image is the thumbnail. Afterwards whichever of the two dialogs is showing
     * gets dismissed, the options dialog checked first.
     */
    protected void share(SHARE_MEDIA shareMedia) {
        UMWeb umWeb = new UMWeb((1 == openType ? "https://gallery.example/m/works/show_" : "https://gallery.example/m/article/show_") + mProduction.getId() + ".html?suid=" + ApplicationConst.session.getUid());
        umWeb.setTitle("我在示例图库发现了一组不错的摄影作品，分享给大家。");
        umWeb.setDescription(mProduction.getUserInfo().getNickname() + "的摄影作品，一起来围观>>");
        umWeb.setThumb(new UMImage(this, mProduction.getCover()));
        new ShareAction(this).setPlatform(shareMedia).setCallback(shareListener).withText(umWeb.getTitle())
                .withMedia(umWeb).share();
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        } else if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Also called from onActivityResult after an edit, which runs the whole loading chain again.
     */
    protected void loadDetailData() {
        Map<String, String> params = new HashMap<>();
        params.put(ID, detailId);
        new OKHttpUtils(1 == openType ? "works/show" : "image-text/show", LOADDETAILDATA, params).postRequest(mHandler);
    }

    /**
     * The reply is ZANUSERTAG, which in turn triggers loadCommentData.
     */
    protected void loadZanUserData() {
        Map<String, String> params = new HashMap<>();
        params.put(ID, detailId);
        new OKHttpUtils(1 == openType ? "like/works-users" : "like/img-text-users", ZANUSERTAG, params).postRequest(mHandler);
    }

    /**
     * type is "1" for works and "2" for articles; the reply fills commentModels.
     */
    private void loadCommentModelData() {
        Map<String, String> params = new HashMap<>();
        params.put("wid", detailId);
        params.put("type", 1 == openType ? "1" : "2");
        new OKHttpUtils("comment/get-comment-guide", COMMENTMODELTAG, params).postRequest(mHandler);
    }

    /**
     * Always asks for page 1; later pages go through the load-more listener.
     */
    protected void loadCommentData() {
        Map<String, String> params = new HashMap<>();
        params.put("wid", detailId);
        params.put("page", "1");
        new OKHttpUtils(1 == openType ? "comment/list" : "comment/list-img-text", LOADCOMMENTDATA, params).postRequest(mHandler);

    }

    /**
     * Binds the whole page from one set of results and stores them in the m-fields. It then asks
     * the presenter for HR data, which comes back through loadHrDatasSuccess. Last, it wires every
     * listener through addListener. Since it runs again after an edit reload, each listener is
     * replaced, not stacked.
     */
    @SuppressLint("SetTextI18n")
    protected void setContentToView(Production production, List<Production> otherProductions, List<User> zanUsers, List<ContentComment> contentComments, Contact contact, AdModel adInfo, AdModel userAdInfo) {
        mProduction = production;
        mOtherProduction = otherProductions;
        mContentComments = contentComments;
        mContact = contact;
        mAdInfo = adInfo;
        mUserAdInfo = userAdInfo;

        hideProgressDialog();
        Glide.with(this).load(mProduction.getUserInfo().getAvatar()).into(headIv);
        Glide.with(this).load(mProduction.getUserInfo().getAvatar()).into(topHeadIv);
        nameTv.setText(mProduction.getUserInfo().getNickname());
        topNameTv.setText(mProduction.getUserInfo().getNickname());

        // The verified badge shows only when authentication is the string "1".
        if ("1".equals(production.getUserInfo().getAuthentication())) {
            renzhengIv.setVisibility(View.VISIBLE);
        } else {
            renzhengIv.setVisibility(View.GONE);
        }
        if (0 == mProduction.getUserInfo().getFtype() || 2 == mProduction.getUserInfo().getFtype()) {
            fStateIv.setImageResource(R.drawable.add_white);
            fStateIv.setBackgroundResource(R.drawable.add_black_shape);
        } else if (1 == mProduction.getUserInfo().getFtype()) {
            fStateIv.setImageResource(R.drawable.attention);
            fStateIv.setBackgroundResource(R.drawable.attention_shape);
        } else if (3 == mProduction.getUserInfo().getFtype()) {
            fStateIv.setImageResource(R.drawable.mutualattention);
            fStateIv.setBackgroundResource(R.drawable.mutualattention_shape);
        }
        // The activity block depends on acinfo status and step. Status "0" shows only the link to
        // the activity. Status "1" shows votes and rank; then step 1 or 2 shows the link, step 3
        // an enabled vote button, and any other step a disabled one reading voting ended.
        if (null == mProduction.getAcinfo()) {
            voteLayout.setVisibility(View.GONE);
        } else {
            voteLayout.setVisibility(View.VISIBLE);
            ActiveDetailInfo acinfo = mProduction.getAcinfo();
            Glide.with(this).load(acinfo.getDetailActiveThumb()).into(activeThumbIv);
            if ("0".equals(acinfo.getStatus())) {
                pollTv.setVisibility(View.GONE);
                rankingTv.setVisibility(View.GONE);
                voteTv.setVisibility(View.GONE);
                gotoActiveTv.setVisibility(View.VISIBLE);
            } else if ("1".equals(acinfo.getStatus())) {
                pollTv.setVisibility(View.VISIBLE);
                rankingTv.setVisibility(View.VISIBLE);
                pollTv.setText("票数：" + acinfo.getVoteNum());
                rankingTv.setText("排名：" + acinfo.getRank());
                if (acinfo.getStep() == 1 || acinfo.getStep() == 2) {
                    voteTv.setVisibility(View.GONE);
                    gotoActiveTv.setVisibility(View.VISIBLE);
                } else {
                    voteTv.setVisibility(View.VISIBLE);
                    gotoActiveTv.setVisibility(View.GONE);
                    if (acinfo.getStep() == 3) {
                        voteTv.setEnabled(true);
                        voteTv.setText("投票");
                    } else {
                        voteTv.setEnabled(false);
                        voteTv.setText("投票结束");
                    }
                }
            }
        }

        webView.loadUrl(mProduction.getShowUrl());
        if (null == mAdInfo) {
            adIv.setVisibility(View.GONE);
        } else {
            adIv.setVisibility(View.VISIBLE);

            // Banner height is 200/750 of the screen width; on a 1080 px wide screen that is 200 *
            // 1080 / 750 = 288 px.
            int adImgHeight = 200 * PublicTools.getScreenWidth(this) / 750;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            params.height = adImgHeight;
            adIv.setLayoutParams(params);

            Glide.with(this).load(mAdInfo.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);
            // Routes by ad type: "user" opens a profile, "works" and "article" open this screen
            // with openType 1 or 2, "activity" the activity page, "h5" an in-app web page, and
            // "browser" an external browser. Any other type does nothing.
            adIv.setOnClickListener(v -> {
                MyLog.Log(GsonUtil.toJson(mAdInfo));
                if ("user".equals(mAdInfo.getType())) {
                    MyHomePageActivity.show(this, mAdInfo.getId());
                } else if ("works".equals(mAdInfo.getType())) {
                    show(this, mAdInfo.getId(), 1);
                } else if ("activity".equals(mAdInfo.getType())) {
                    ActiveDetailActivity.show(this, mAdInfo.getId(), mAdInfo.getTitle());
                } else if ("h5".equals(mAdInfo.getType())) {
                    ActiveWebActivity.show(this,mAdInfo);
                } else if ("article".equals(mAdInfo.getType())) {
                    show(this, mAdInfo.getId(), 2);
                } else if ("browser".equals(mAdInfo.getType())) {
                    AdUtils.goToWebBrowser(mAdInfo,this);
                }
            });
        }

        if (null == mUserAdInfo) {
            userAdLayout.setVisibility(View.GONE);
        } else {
            userAdLayout.setVisibility(View.VISIBLE);
            // Same routing as the banner, but 380/750 of the screen width: 380 * 1080 / 750 = 547
            // px after integer division.
            int adImgHeight = 380 * PublicTools.getScreenWidth(this) / 750;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) userAdIv.getLayoutParams();
            params.height = adImgHeight;
            userAdIv.setLayoutParams(params);
            Glide.with(this).load(mUserAdInfo.getImg()).placeholder(R.drawable.slider_placeholder).into(userAdIv);
            userAdIv.setOnClickListener(v -> {
                MyLog.Log(GsonUtil.toJson(mUserAdInfo));
                if ("user".equals(mUserAdInfo.getType())) {
                    MyHomePageActivity.show(this, mUserAdInfo.getId());
                } else if ("works".equals(mUserAdInfo.getType())) {
                    show(this, mUserAdInfo.getId(), 1);
                } else if ("activity".equals(mUserAdInfo.getType())) {
                    ActiveDetailActivity.show(this, mUserAdInfo.getId(), mUserAdInfo.getTitle());
                } else if ("h5".equals(mUserAdInfo.getType())) {
                    ActiveWebActivity.show(this,mUserAdInfo);
                } else if ("article".equals(mUserAdInfo.getType())) {
                    show(this, mUserAdInfo.getId(), 2);
                } else if ("browser".equals(mUserAdInfo.getType())) {
                    AdUtils.goToWebBrowser(mUserAdInfo,this);
                }
            });
        }

        mPresenter.loadHrDatas(production, openType);

        // Each contact row shows only when its value is non-empty, and the phone/QQ row as a whole
        // hides when both are empty.
        if (null == mContact) {
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mContact.getPhone()) && TextUtils.isEmpty(mContact.getQq())) {
                phoneandQQLayout.setVisibility(View.GONE);
            } else {
                phoneandQQLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mContact.getPhone())) {
                    contactPhoneLayout.setVisibility(View.GONE);
                } else {
                    contactPhoneLayout.setVisibility(View.VISIBLE);
                    contactPhoneTv.setText(mContact.getPhone());

                }
                if (TextUtils.isEmpty(mContact.getQq())) {
                    contactQQLayout.setVisibility(View.GONE);
                } else {
                    contactQQLayout.setVisibility(View.VISIBLE);
                    contactQQTv.setText(mContact.getQq());
                }
            }
            if (TextUtils.isEmpty(mContact.getWx_code())) {
                wechatIv.setVisibility(View.GONE);
            } else {
                wechatIv.setVisibility(View.VISIBLE);
                Glide.with(this).load(mContact.getWx_code()).placeholder(R.drawable.head_placeholder).into(wechatIv);
            }
        }

        // commentNum is a numeric string. Zero hides the bottom badge and shows "0" at the top.
        if (Integer.parseInt(mProduction.getCommentNum()) > 0) {
            topCommentNumTv.setText(mProduction.getCommentNum());
            bottomCommentNumTv.setText(mProduction.getCommentNum());
            bottomCommentNumTv.setVisibility(View.VISIBLE);
        } else {
            topCommentNumTv.setText("0");
            bottomCommentNumTv.setVisibility(View.GONE);
        }
        collectIv.setSelected(1 == mProduction.getIscollect());
        likeIv.setChecked(1 == mProduction.getIslikes());

        initZanUserLayout(zanUsers);
        initOtherWorksLayout();
        currentPage = 1;
        // The same list instance goes to the adapter and stays in mContentComments, so addComment,
        // addNewComment and delSuccess change what the adapter shows.
        if (mContentComments.size() <= 0) {
            mContentComments = new ArrayList<>();
        }
        adapter = new ContentCommentListAdapter(this, mContentComments);
        commentLv.setAdapter(adapter);
        addListener();
    }

    /**
     * Rebuilds the liker row from scratch each call, using zanUserCount set before the call. Above
     * 9 it takes the first nine list entries and adds a bubble with the total that opens
     * ZanUserActivity. For example, a count of 12 gives nine avatars and "12". Otherwise every
     * list entry gets an avatar, and an empty list hides the row.
     */
    @SuppressLint("SetTextI18n")
    protected void initZanUserLayout(List<User> zanUsers) {
        mZanUsers = zanUsers;
        if (mZanUsers.size() > 0) {
            zanUserLayout.setVisibility(View.VISIBLE);
            zanUserLayout.removeAllViews();
            if (zanUserCount > 9) {
                for (int i = 0; i < 9; i++) {
                    User mUser = mZanUsers.get(i);
                    MyCornerImageView mImageView = new MyCornerImageView(this);
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).setMargins(10, 0, 10, 0);
                    mImageView.setAdjustViewBounds(true);
                    zanUserLayout.addView(mImageView);
                    Glide.with(this).load(mUser.getAvatar()).placeholder(R.drawable.head_placeholder).into(mImageView);
                    mImageView.setOnClickListener(v -> {
                        MyHomePageActivity.show(this, mUser.getUid());
                    });
                }
                TextView moreTv = new TextView(this);
                moreTv.setLayoutParams(new LinearLayout.LayoutParams(PublicTools.dip2px(this, 28), ViewGroup.LayoutParams.MATCH_PARENT, 1));
                ((LinearLayout.LayoutParams) moreTv.getLayoutParams()).setMargins(10, 0, 0, 0);
                moreTv.setGravity(Gravity.CENTER);
                moreTv.setBackgroundResource(R.drawable.zanuser_num_shape);
                moreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                moreTv.setTextColor(ContextCompat.getColor(this, R.color.sixsixsix));
                moreTv.setText("" + zanUserCount);
                moreTv.setOnClickListener(v -> ZanUserActivity.show(this, mZanUsers, detailId));
                zanUserLayout.addView(moreTv);
            } else {
                for (User mUser : mZanUsers) {
                    MyCornerImageView mImageView = new MyCornerImageView(this);
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    mImageView.setAdjustViewBounds(true);
                    ((LinearLayout.LayoutParams) mImageView.getLayoutParams()).setMargins(10, 0, 10, 0);
                    zanUserLayout.addView(mImageView);
                    Glide.with(this).load(mUser.getAvatar()).placeholder(R.drawable.head_placeholder).into(mImageView);
                    mImageView.setOnClickListener(v -> MyHomePageActivity.show(this, mUser.getUid()));
                }
            }
        } else {
            zanUserLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Lays out up to three covers of the author's other works plus an arrow tile to the author's
     * home. Widths are in units of picWidth = (screen - 2 * 12dp - 7 * 3dp) / 7, with covers two
     * units wide and about square. For a 1080 px screen where 12dp is 36 px and 3dp is 9 px: (1080
     * - 72 - 63) / 7 = 135, covers 270 wide and 270 * 422 / 424 = 268 high.
     */
    protected void initOtherWorksLayout() {
        if (mOtherProduction.size() > 0) {
            otherWorkLayout.setVisibility(View.VISIBLE);
            otherWorkLayout.removeAllViews();
            int margin = PublicTools.dip2px(this, 3);
            int picWidth = ((PublicTools.getScreenWidth(this) - PublicTools.dip2px(this, 12) * 2 - margin * 7)) / 7;
            int bigPicWidth = picWidth * 2;
            int bigPicHeight = bigPicWidth * 422 / 424;
            // With three or more works only the first three show, and tapping one opens it on top
            // of this page.
            if (mOtherProduction.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    Production item = mOtherProduction.get(i);
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(bigPicWidth, bigPicHeight, 1));
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(margin, 0, margin, 0);
                    Glide.with(this).load(item.getCover()).placeholder(R.drawable.photo_placeholder).into(imageView);
                    imageView.setOnClickListener(v -> show(this, item.getId(), 1));
                    otherWorkLayout.addView(imageView);
                }
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(picWidth, bigPicHeight, 1));
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(margin, 0, margin, 0);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(PublicTools.dip2px(this, 15), 0, PublicTools.dip2px(this, 15), 0);
                imageView.setImageResource(R.drawable.arrow_right_black);
                imageView.setBackgroundResource(R.drawable.content_arrow_shape);
                imageView.setOnClickListener(v -> MyHomePageActivity.show(this, mProduction.getUserInfo().getUid()));
                otherWorkLayout.addView(imageView);
            } else {
                for (Production item : mOtherProduction) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(bigPicWidth, bigPicHeight, 1));
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(margin, 0, margin, 0);
                    Glide.with(this).load(item.getCover()).placeholder(R.drawable.photo_placeholder).into(imageView);
                    // In this branch a tap also finishes the current page.
                    imageView.setOnClickListener(v -> {
                        show(this, item.getId(), 1);
                        finish();
                    });
                    otherWorkLayout.addView(imageView);
                }
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(picWidth, bigPicHeight, 1));
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(margin, 0, margin, 0);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(PublicTools.dip2px(this, 15), 0, PublicTools.dip2px(this, 15), 0);
                imageView.setImageResource(R.drawable.arrow_right_black);
                imageView.setBackgroundResource(R.drawable.content_arrow_shape);
                imageView.setOnClickListener(v -> MyHomePageActivity.show(this, mProduction.getUserInfo().getUid()));
                otherWorkLayout.addView(imageView);
                // Blank views fill the row up to three cover slots after the arrow; with one work,
                // two blanks are added.
                for (int i = mOtherProduction.size(); i < 3; i++) {
                    ImageView emptyImageView = new ImageView(this);
                    emptyImageView.setLayoutParams(new LinearLayout.LayoutParams(bigPicWidth, bigPicHeight, 1));
                    ((LinearLayout.LayoutParams) emptyImageView.getLayoutParams()).setMargins(margin, 0, margin, 0);
                    otherWorkLayout.addView(emptyImageView);
                }
            }
        } else {
            otherWorkLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Wires all clicks that depend on loaded data, plus the web view client and JavaScript bridge.
     */
    protected void addListener() {
        headIv.setOnClickListener(v -> MyHomePageActivity.show(this, mProduction.getUserInfo().getUid()));
        saleBtn.setOnClickListener(v -> {
            showSaleContactDialog();
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("hgtk://")) {
                    String actionUrl = url.split("//")[1];
                    if ("scan".equals(actionUrl.split("=")[0])) {
                        int position = Integer.parseInt(actionUrl.split("=")[1]);
                        ScanActivity.show(ContentActivity.this, mProduction.getImageData(), position);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            // When the page finishes, the overlay fades from alpha 1.0 to 0.7, then hides. The
            // page is then asked to call App.resize with its body height, so the view grows to fit
            // its content inside the scroll view. Device info is pushed into the page straight
            // away.
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressLayout, "alpha", 1.0f, 0.7f);
                objectAnimator.start();
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressLayout.setVisibility(View.GONE);
                        if (ContentActivity.this.webView != null) {
                            ContentActivity.this.webView.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                initWebAppinfo();
            }
        });
        // Exposes this activity to page scripts as "App"; only the @JavascriptInterface methods
        // resize and openWebApp can be called.
        webView.addJavascriptInterface(this, "App");
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        contactPhoneTv.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + mContact.getPhone());
            intent.setData(data);
            startActivity(intent);
        });
        // Starting the chat link throws when no app handles the scheme, which shows a toast asking
        // to install or update QQ.
        contactQQTv.setOnClickListener(v -> {
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + mContact.getQq();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                HGToast.makeText(ContentActivity.this, "请检查手机QQ是否安装并且为最新版本", Toast.LENGTH_SHORT).show();
            }
        });
        // The QR popup is built on first tap and anchored at the bottom of the content root's
        // first child.
        wechatIv.setOnClickListener(v -> {
            if (ecodePw == null) {
                createEcodePw();
            }
            ecodePw.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });
        activeThumbIv.setOnClickListener(v -> {
            ActiveDetailActivity.show(this, mProduction.getAcinfo().getId(),
                    mProduction.getAcinfo().getTitle());
        });
        gotoActiveTv.setOnClickListener(v -> {
            ActiveDetailActivity.show(this, mProduction.getAcinfo().getId(),
                    mProduction.getAcinfo().getTitle());
        });
        // cid is the activity id and wid the work; success arrives as VOTETAG and bumps the local
        // count.
        voteTv.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("cid", mProduction.getAcinfo().getId());
            params.put("wid", mProduction.getId());
            new OKHttpUtils("activity/vote-add", VOTETAG, params).postRequest(mHandler);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            Map<String, String> params = new HashMap<>();
            params.put("wid", detailId);
            params.put("page", "" + (currentPage + 1));
            new OKHttpUtils(1 == openType ? "comment/list" : "comment/list-img-text", LOADMORECOMMENT, params).postRequest(mHandler);
        });
        // Like and collect both toggle on the server; the reply carries the new state, which the
        // handler applies.
        likeIv.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put(ID,detailId);
            new OKHttpUtils(1 == openType ? "like/works" : "like/img-text", ZANTAG, params).postRequest(mHandler);
        });
        collectIv.setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put(ID, detailId);
            new OKHttpUtils(1 == openType ? "collect/works" : "collect/img-text", COLLECTTAG, params).postRequest(mHandler);
        });
        commentTv.setOnClickListener(v -> {
            showAddCommentDialog(null);
        });
        // Adapter callbacks. Reply opens the comment dialog for that comment. Del keeps the
        // position and asks for confirmation; confirming sends the id of the comment at
        // delPosition. A tapped nickname goes through the presenter, which answers in
        // toUserIdSuccess.
        adapter.setCommentOptionClickListener(new ContentCommentListAdapter.CommentOptionClickListener() {

            @Override
            public void reply(int position) {
                ContentComment item = (ContentComment) adapter.getItem(position);
                showAddCommentDialog(item);
            }

            @Override
            public void del(int position) {
                delPosition = position;
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                if (commentDelDialog == null) {
                    commentDelDialog = new MyAlertDialog(ContentActivity.this, "是否删除该评论？", new MyAlertDialog.MyAlertDialogListener() {
                        @Override
                        public void cancelOnClick() {

                        }

                        @Override
                        public void confirmOnClick() {
                            Map<String, String> map = new HashMap<>();
                            map.put(ID, mContentComments.get(delPosition).getId());
                            new OKHttpUtils("comment/del", DELCOMMENT, map).postRequest(mHandler);
                        }
                    }).showInstance();
                } else {
                    commentDelDialog.show();
                }
            }

            @Override
            public void nameToId(String name) {
                mPresenter.nickNameToUserId(name);
            }
        });
        authorLayout.setOnClickListener(v -> MyHomePageActivity.show(this, mProduction.getUserInfo().getUid()));
        shareIv.setOnClickListener(v -> {
            if (shareDialog == null) {
                createShareDialog();
            } else {
                shareDialog.show();
            }
        });
        // ftype 1 or 3 marks an existing follow, so a tap cancels it; any other value sends a
        // follow request.
        fStateIv.setOnClickListener(v -> {
            OKHttpUtils okHttpUtils;
            Map<String, String> params = new HashMap<>();
            params.put("uid", mProduction.getUserInfo().getUid());
            if (1 == mProduction.getUserInfo().getFtype() || 3 == mProduction.getUserInfo().getFtype()) {
                okHttpUtils = new OKHttpUtils("user/follow-cancel", FOLLOWCANCEL, params);
            } else {
                okHttpUtils = new OKHttpUtils("user/follow-add", FOLLOWADD, params);
            }
            okHttpUtils.postRequest(mHandler);
        });
    }

    /**
     * Builds a new contact-card dialog on each call. A null contact leaves the name empty and
     * shows the no-phone and no-QQ texts. Saving needs the storage permission; without it the
     * button only asks for it, and getStoragePermission then tells the user to tap save again.
     */
    @SuppressLint("SetTextI18n")
    private void showSaleContactDialog() {
        View v = View.inflate(this, R.layout.dialog_sample_sale_contact, null);
        final View layout_card = v.findViewById(R.id.layout_card);
        ImageView iv_contact_ecode = v.findViewById(R.id.iv_contact_ecode);
        TextView tv_contact_name = v.findViewById(R.id.tv_contact_name);
        TextView tv_contact_phone = v.findViewById(R.id.tv_contact_phone);
        TextView tv_contact_qq = v.findViewById(R.id.tv_contact_qq);
        Button btn_contact_save = v.findViewById(R.id.btn_contact_save);
        if (null != mContact) {
            if (TextUtils.isEmpty(mContact.getWx_code())) {
                iv_contact_ecode.setVisibility(View.GONE);
            } else {
                iv_contact_ecode.setVisibility(View.VISIBLE);
                Glide.with(this).load(mContact.getWx_code()).placeholder(R.drawable.head_placeholder).into(iv_contact_ecode);
            }
            tv_contact_name.setText(mProduction.getUserInfo().getNickname());
            if (TextUtils.isEmpty(mContact.getPhone())) {
                tv_contact_phone.setText("暂无手机号");
            } else {
                tv_contact_phone.setText(mContact.getPhone());
            }
            if (TextUtils.isEmpty(mContact.getQq())) {
                tv_contact_qq.setText("暂无QQ号");
            } else {
                tv_contact_qq.setText(mContact.getQq());
            }
        } else {
            tv_contact_phone.setText("暂无手机号");
            tv_contact_qq.setText("暂无QQ号");
            iv_contact_ecode.setVisibility(View.GONE);
        }

        btn_contact_save.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (EasyPermissions.hasPermissions(ContentActivity.this, storagePermission)) {
                    viewSaveToImage(layout_card);
                    if (sampleSaleDialog != null) {
                        sampleSaleDialog.dismiss();
                    }
                } else {
                    EasyPermissions.requestPermissions(ContentActivity.this, "", PERMISSION_STORAGE_CODE, storagePermission);
                }
            }
        });
        sampleSaleDialog = DialogUtils.getInstance(this).customDialog(v);

    }

    /**
     * Draws the card into a bitmap and writes it as a quality-100 JPEG to an "mtu" folder under
     * the public Pictures directory. The file name is the current time in milliseconds plus
     * ".jpg". The saved flag turns true only after compress and flush finish without an
     * IOException, and it picks the toast.
     */
    private void viewSaveToImage(View widget) {
        widget.setDrawingCacheEnabled(true);
        // 获取控件的截图
        widget.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        widget.setDrawingCacheBackgroundColor(Color.WHITE);

        Bitmap b = loadBitmapFromView(widget);

        File filePics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        File file = new File(filePics, "mtu");
        if (!file.exists()) {
            //如果文件夹不存在，则创建一个文件夹
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File fileTarget = new File(file, fileName);
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(fileTarget);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 刷新相册
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileTarget.getPath())));
        // The scan broadcast is sent even when the write failed above; the toast reports the
        // folder only after a successful write.
        sendBroadcast(intent);
        widget.destroyDrawingCache();
        if (saved) {
            HGToast.makeText(this, "名片已保存在" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } else {
            HGToast.makeText(this, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Storage permission requested before the card or QR image is saved.
     */
    private final String[] storagePermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final int PERMISSION_STORAGE_CODE = 1000;

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Runs after the storage permission is granted. It does not redo the save; it asks the user to
     * tap save again.
     */
    @AfterPermissionGranted(1000)
    private void getStoragePermission() {
        HGToast.makeText(this, "请重新点击保存按钮", Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the app settings screen only when the storage denial counts as permanent.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (PERMISSION_STORAGE_CODE == requestCode) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).setTitle("权限申请")
                        .setRationale("此功能需要存储权限，请在设置中修改权限，以便正常使用头像与作品上传等功能")
                        .setPositiveButton("去设置").setNegativeButton("取消").build().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions reads this through the activity. Returning false makes it skip its rationale
     * prompt and treat any denial as permanent, so onPermissionsDenied opens the settings dialog.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return false;
    }

    /**
     * The view must already be laid out: Bitmap.createBitmap throws when width or height is 0.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        /* 如果不设置canvas画布为白色，则生成透明 */
        c.drawColor(Color.WHITE);

        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }

    /**
     * JavaScript interface methods run off the UI thread, so the layout change is posted to the
     * view. The page reports CSS pixels, which are scaled by density; for example 800 at density
     * 3.0 gives 2400 px. The result is stored in webHeight for onConfigurationChanged.
     */
    @JavascriptInterface
    public void resize(final float height) {
        webView.post(() -> {
            webHeight = height * getResources().getDisplayMetrics().density;
            if (null != webView) {
                webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) webHeight));
            }
        });

    }


    /**
     * Called by page scripts to open a URL in another app. The check and the launch are posted to
     * the UI thread, and nothing opens unless isShowPageLoaded passes. A launch failure, such as
     * no app for the URI, is only printed.
     */
    @JavascriptInterface
    public void openWebApp(String url) {
        X5WebView view = webView;
        if (view == null) {
            return;
        }
        view.post(() -> {
            if (!isShowPageLoaded()) {
                return;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * True only when the web view's current URL has the same host as the production's showUrl,
     * ignoring case. Any missing piece (no view, no production, no URL, no host) gives false.
     */
    private boolean isShowPageLoaded() {
        if (webView == null || mProduction == null || mProduction.getShowUrl() == null) {
            return false;
        }
        String current = webView.getUrl();
        if (current == null) {
            return false;
        }
        String showHost = Uri.parse(mProduction.getShowUrl()).getHost();
        return showHost != null && showHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * Passes the device info to the page's initAppInfo function as a JSON string inside single
     * quotes in a javascript: URL.
     */
    private void initWebAppinfo() {
        try {
            WebAppInfo webAppInfo = new WebAppInfo();
            MyLog.Log(GsonUtil.toJson(webAppInfo));
            webView.loadUrl("javascript:initAppInfo('" + GsonUtil.toJson(webAppInfo) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson serializes these fields under their own names. os_version joins brand, "Android" plus
     * release, SDK level and model with commas.
     */
    class WebAppInfo {
        String os_name;
        String os_version;
        String app_version;

        WebAppInfo() {
            os_name = "android";
            os_version = Build.BRAND + ",Android " + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT + "," + Build.MODEL;
            app_version = PublicTools.getAppVersion(ContentActivity.this);
        }
    }

    /**
     * Creates a new bottom dialog each call. A null comment posts a top-level comment with "wid";
     * a non-null one posts a reply with "comment_id". Typing "@" removes the trailing "@" and
     * opens AtMyFriendActivity, whose chosen name comes back in onActivityResult under code 1000.
     * commentEt is a field so that result can reach it.
     */
    private void showAddCommentDialog(final ContentComment mContentComment) {
        mCommentEditDialog = new Dialog(this, R.style.AddCommentDialog);
        mCommentEditDialog.show();
        mCommentEditDialog.setCanceledOnTouchOutside(true);
        View v = View.inflate(this, R.layout.dialog_comment_edit, null);
        mCommentEditDialog.setContentView(v);
        ViewGroup.LayoutParams layoutParams = mCommentEditDialog.getWindow().getAttributes();
        layoutParams.width = PublicTools.getScreenWidth(this);
        mCommentEditDialog.getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        mCommentEditDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentEt = v.findViewById(R.id.et_comment);
        final Button publishBtn = v.findViewById(R.id.btn_publish);
        Button chooseModelBtn = v.findViewById(R.id.btn_choose_comment);
        ImageView atIv = v.findViewById(R.id.iv_at);
        final ListView modelLv = v.findViewById(R.id.lv_model);

        // A mention is "@" followed by non-space characters and an optional space, which matches
        // the "name " text appended when a friend is picked.
        commentEt.setPattern("@", "@[^\\s]+\\s?");
        commentEt.setMentionTextColor(ContextCompat.getColor(this, R.color.at_color));
        if (mContentComment == null) {
            commentEt.setHint("添加评论");
        } else {
            commentEt.setHint("回复" + mContentComment.getNickname());
        }
        commentEt.setOnMentionInputListener(mentionName -> {
            if (commentEt.getText().toString().endsWith("@")) {
                commentEt.setText(commentEt.getText().toString().substring(0, commentEt.getText().toString().length() - 1));
            }
            AtMyFriendActivity.show(ContentActivity.this);
        });

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                publishBtn.setEnabled(editable != null && editable.toString().length() > 0);
            }
        });

        atIv.setOnClickListener(v1 -> {
            if (modelLv.getVisibility() == View.VISIBLE) {
                modelLv.setVisibility(View.GONE);
            }
            AtMyFriendActivity.show(ContentActivity.this);
        });
        // An empty text only shows a toast. In both cases the dialog closes, and the result of a
        // send arrives as ADDCOMMENT or, for a profile-related 400 failure, the fill-info prompt.
        publishBtn.setOnClickListener(v1 -> {
            String commentContent = commentEt.getText().toString();
            if (TextUtils.isEmpty(commentContent)) {
                HGToast.makeText(ContentActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> map = new HashMap<>();
                if (mContentComment == null) {
                    map.put("wid", detailId);
                } else {
                    map.put("comment_id", mContentComment.getId());
                }
                map.put("content", commentContent);
                new OKHttpUtils(1 == openType ? "comment/add" : "comment/add-img-text", ADDCOMMENT, map).postRequest(mHandler);
            }
            mCommentEditDialog.dismiss();
        });
        // Shows the template list and hides the keyboard; it never hides the list again. Tapping
        // the text field or the @ icon does that.
        chooseModelBtn.setOnClickListener(v1 -> {
            if (commentModels != null && commentModels.size() > 0) {
                if (modelLv.getVisibility() == View.GONE) {
                    modelLv.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);

                }
            } else {
                HGToast.makeText(ContentActivity.this, "暂无评论模板", Toast.LENGTH_SHORT).show();
            }

        });
        commentEt.setOnClickListener(v1 -> {
            if (modelLv.getVisibility() == View.VISIBLE) {
                modelLv.setVisibility(View.GONE);
            }
        });
        CommentModelAdapter adapter = new CommentModelAdapter(this, commentModels);
        modelLv.setAdapter(adapter);
        // A template replaces the whole text; it is not appended.
        modelLv.setOnItemClickListener((parent, view, position, id) -> commentEt.setText(commentModels.get(position)));
        // From five templates on, the list is capped at 230dp so the dialog stays within the
        // screen.
        if (commentModels.size() >= 5) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) modelLv.getLayoutParams();
            lp.height = PublicTools.dip2px(this, 230);
            modelLv.setLayoutParams(lp);
        }

    }

    /**
     * The popup fills the screen and a tap anywhere on it closes it. Save downloads the QR image
     * on a new thread and reports back through downLoadHandler. Without storage permission it only
     * asks for it, using the same 1000 code as the card save.
     */
    protected void createEcodePw() {
        View ecodePwView = LayoutInflater.from(this).inflate(R.layout.dialog_ecodescan, null);
        ImageView ecodeIv = ecodePwView.findViewById(R.id.iv_ecode);
        TextView saveTv = ecodePwView.findViewById(R.id.tv_save);
        ecodePwView.setOnClickListener(v -> {
            ecodePw.dismiss();
        });

        Glide.with(this).load(mContact.getWx_code()).placeholder(R.drawable.head_placeholder).into(ecodeIv);
        saveTv.setOnClickListener(v -> {
            if (EasyPermissions.hasPermissions(this, storagePermission)) {
                DownLoadImageService service = new DownLoadImageService(getApplicationContext(),
                        mContact.getWx_code(),
                        new ImageDownLoadCallBack() {
                            @Override
                            public void onDownLoadSuccess(File file) {

                                downLoadHandler.sendEmptyMessage(1);

                            }

                            @Override
                            public void onDownLoadFailed() {
                                downLoadHandler.sendEmptyMessage(0);

                            }
                        });
                new Thread(service).start();
            } else {
                EasyPermissions.requestPermissions(this, "", 1000, storagePermission);
            }

        });
        ecodePw = new PopupWindow(ecodePwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ecodePw.setFocusable(true);
        ecodePw.setOutsideTouchable(true);
        ecodePw.update();
        ecodePw.setBackgroundDrawable(new BitmapDrawable());
    }


    /**
     * Appends one loaded page and closes the footer. A null or empty page switches the footer to
     * its no-more-data state, which stops further load-more calls.
     */
    protected void addComment(List<ContentComment> datas) {
        if (datas != null && datas.size() > 0) {
            mContentComments.addAll(datas);
            adapter.notifyDataSetChanged();
            finishLoad();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * The server's state is stored on mProduction first, so the button always mirrors the model: 1
     * is liked, any other value is not.
     */
    protected void setLikeState(int state) {
        mProduction.setIslikes(state);
        likeIv.setChecked(1 == mProduction.getIslikes());
    }

    protected void setCollectState(int state) {
        mProduction.setIscollect(state);
        collectIv.setSelected(1 == mProduction.getIscollect());
    }

    /**
     * A non-zero rootCommentId marks a reply. It goes to the front of the reply list of the loaded
     * root comment with that id, and the comment count stays the same. If that root is not on a
     * loaded page, nothing changes on screen. A top-level comment goes to the front of the list
     * and adds one to the count, for example "5" to "6", shown in both counters.
     */
    protected void addNewComment(AddCommentResult comm) {
        ContentComment commentResult = new ContentComment();
        commentResult.setId("" + comm.getCommentId());
        commentResult.setContent(comm.getContent());
        commentResult.setUid(comm.getUid());
        commentResult.setAddTime(comm.getAddTime());
        commentResult.setNickname(comm.getNickname());
        commentResult.setAvatar(comm.getAvatar());
        if (comm.getRootCommentId() != 0) {//是回复信息
            for (ContentComment temp : mContentComments) {
                if (temp.getId().equals("" + comm.getRootCommentId())) {

                    ContentReplyComment tempReply = new ContentReplyComment();
                    tempReply.setId("" + comm.getCommentId());
                    tempReply.setContent(comm.getContent());
                    tempReply.setUid(comm.getUid());
                    tempReply.setAddTime(comm.getAddTime());
                    tempReply.setNickname(comm.getNickname());
                    tempReply.setAvatar(comm.getAvatar());
                    tempReply.setAt(comm.getAt());

                    temp.getReplyList().add(0, tempReply);

                    adapter.notifyDataSetChanged();
                    break;

                }
            }
        } else {//主评论
            commentResult.setReplyList(new ArrayList<>());
            commentResult.setAt(comm.getAt());
            if (mContentComments.size() <= 0) {
                mContentComments.add(commentResult);
            } else {
                mContentComments.add(0, commentResult);
            }
            adapter.notifyDataSetChanged();
            int temp = Integer.parseInt(mProduction.getCommentNum()) + 1;
            mProduction.setCommentNum("" + temp);
            topCommentNumTv.setText(mProduction.getCommentNum());
            bottomCommentNumTv.setVisibility(View.VISIBLE);
            bottomCommentNumTv.setText(mProduction.getCommentNum());
        }
    }

    /**
     * Closes whichever of header or footer is still showing its loading state.
     */
    private void finishLoad() {
        refreshLayout.closeHeaderOrFooter();
    }

    /**
     * Removes the comment at delPosition and takes one off the count. For example "1" becomes "0",
     * which shows "0" at the top and hides the bottom badge.
     */
    protected void delSuccess() {
        mContentComments.remove(delPosition);
        adapter.notifyDataSetChanged();
        int temp = Integer.parseInt(mProduction.getCommentNum()) - 1;
        mProduction.setCommentNum("" + temp);
        topCommentNumTv.setText(mProduction.getCommentNum());
        bottomCommentNumTv.setText(mProduction.getCommentNum());
        if (temp == 0) {
            bottomCommentNumTv.setVisibility(View.GONE);
        }
        delPosition = -1;
    }

    /**
     * Counts the vote locally without a reload; for example "41" becomes "42".
     */
    @SuppressLint("SetTextI18n")
    protected void voteSuccess() {
        ActiveDetailInfo activeDetailInfo = mProduction.getAcinfo();
        activeDetailInfo.setVoteNum("" + (Integer.parseInt(activeDetailInfo.getVoteNum()) + 1));
        pollTv.setText("票数：" + activeDetailInfo.getVoteNum());
    }


    /**
     * Steps back through the web view's history first. Only then does it leave, opening
     * MainActivity when backToHome is 1. The failure handler also calls this when the detail load
     * fails.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (1 == backToHome) {
                MainActivity.show(ContentActivity.this);
                this.finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content_share, menu);
        return true;
    }


    /**
     * Dropping the web view reference makes the posted resize, the animation listener and
     * openWebApp skip it after destroy. Every dialog still held is dismissed and released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView = null;
        }
        if (mCommentEditDialog != null && mCommentEditDialog.isShowing()) {
            mCommentEditDialog.dismiss();
            mCommentEditDialog = null;
        }
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (delDialog != null) {
            delDialog.dismiss();
            delDialog = null;
        }
        if (commentDelDialog != null) {
            commentDelDialog.dismiss();
            commentDelDialog = null;
        }
        if (sampleSaleDialog != null) {
            sampleSaleDialog.dismiss();
            sampleSaleDialog = null;
        }
    }

    /**
     * Presenter callback after a tapped nickname resolves to a user id; opens that user's home
     * page.
     */
    @Override
    public void toUserIdSuccess(@NotNull String nameToId) {
        MyHomePageActivity.show(ContentActivity.this, nameToId);
    }

    /**
     * Returning from the edit screen reloads the detail whatever the result, and returns early,
     * skipping super and the share SDK. Code 1000 with RESULT_OK appends the picked friend's name
     * and a space to the comment text. All other results go on to super and to the share SDK,
     * which needs them for its own flows.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (COMMENTMODELEDIT == requestCode) {
            loadDetailData();
            return;
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {//@我的好友
            if (data != null) {
                String name = data.getStringExtra("name");
                commentEt.setText(commentEt.getText().toString() + name + " ");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built on the first profile-related comment failure; the failure handler reshows the same
     * instance afterwards. Confirming opens FillInfoActivity.
     */
    private void initFillInfoDialog() {
        fillInfoDialog = new MyAlertDialog(this, "只有完善资料后才能发表评论", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                fillInfoDialog.dismiss();
            }

            @Override
            public void confirmOnClick() {
                fillInfoDialog.dismiss();
                FillInfoActivity.show(ContentActivity.this, true);
            }
        }).showInstance();
    }

    /**
     * Same create-once, show-again pattern as the comment prompt, with text about follows.
     */
    private void showFollowFillInfoDialog() {
        if (followFillInfoDialog == null) {
            initFollowFillInfoDialog();
        } else {
            followFillInfoDialog.show();
        }
    }

    private void initFollowFillInfoDialog() {
        followFillInfoDialog = new MyAlertDialog(this, "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }

            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(ContentActivity.this, true);
            }
        }).showInstance();
    }


    /**
     * Created with the activity itself, before onCreate runs; it serves HR data, share reports and
     * nickname lookups.
     */
    private final IContentPresenter mPresenter = new ContentPresenter(this);

    /**
     * Called after mPresenter.loadHrDatas from setContentToView succeeds. The HR block appears,
     * and both a list item and the more row open the presenter's HR URL in an external viewer, but
     * only when that URL is non-empty.
     */
    @Override
    public void loadHrDatasSuccess() {
        hrLayout.setVisibility(View.VISIBLE);
        HrRvAdapter hrRvAdapter = new HrRvAdapter(this, mPresenter.getHrDatas());
        hrRvAdapter.addListener((position, data) -> {
            if (!TextUtils.isEmpty(mPresenter.getHrUrl())) {
                Uri uri = Uri.parse(mPresenter.getHrUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        hrRv.setAdapter(hrRvAdapter);
        moreHrLayout.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mPresenter.getHrUrl())) {
                Uri uri = Uri.parse(mPresenter.getHrUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }
}
