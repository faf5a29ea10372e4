/*
 * Shows a vertical list of photo works, one row per SubProduction, where each row holds a
 * ViewPager of that work's images plus like, collect, follow, comment and share controls. Each
 * button click posts a request through OKHttpUtils, decrypts the string payload with
 * RSAUtil.segDecode, parses it with Gson into a map, then updates both the row's icon and the
 * SubProduction held in the shared list. The outer adapter's setLikeState, setCollectState and
 * setFType update that same list from outside and call notifyItemChanged so the affected rows
 * rebind. Per-row UI state, such as whether the description is expanded and whether the side and
 * bottom bars are shown, lives in the ImageItem that onBindViewHolder attaches to each
 * SubProduction. The optional callback, fragment and handler supplied through the setters decide
 * which extra actions (avatar click, top-bar toggling, scroll fading, comment sheet) are wired up.
 */
package com.cydanex.meitu.view.imageviewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.HGinterface.ResultCallback;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ReportActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.BannerFragment;
import com.cydanex.meitu.model.SubProduction;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtilManager;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyCornerImageView;
import com.cydanex.meitu.view.ShowBottmWindow;
import com.lzj.gallery.library.FixedSpeedScroller;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.umcrash.UMCrash;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over a caller-owned list; every state change writes straight into the
 * SubProduction objects in that list, so the caller sees the updated like, collect and follow
 * values too.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    final Context mContext;
    final List<SubProduction> list;
    private int scrollInt = 0;
    /**
     * Holds the FixedSpeedScroller most recently installed by any ViewHolder.bind; every bind
     * overwrites it, so it refers to the last bound row's pager only.
     */
    private FixedSpeedScroller mScroller;
    //创建一个Handler类
    Handler handler = new Handler();
    /**
     * Receives avatar clicks as ViewAction.ICON_HEADER with the row's SubProduction; when it is
     * null, avatar clicks do nothing.
     */
    ImageViewPagerCallBack callBack;
    /**
     * Every use casts this to BannerFragment, so any fragment passed to setCommentFragment must be
     * a BannerFragment; when it is null, the top bar, follow dialog and scroll fading are all
     * skipped.
     */
    BaseFragment commentFragment;
    /**
     * Needed to open the comment sheet; while it is null, the comment icon does nothing.
     */
    BannerFragment.MyHandler mHandler;
    /**
     * Lower bound on the bars' alpha in setViewAlpha; fading never drops below this value.
     */
    float alphaValue = 0.5F;

    public MyAdapter(Context context, List<SubProduction> list) {
        this.mContext = context;
        this.list = list;
    }


    public void setCallBack(ImageViewPagerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCommentFragment(BaseFragment commentFragment) {
        this.commentFragment = commentFragment;
    }

    public void setHandler(BannerFragment.MyHandler mHandler) {
        this.mHandler = mHandler;
    }

    public void setScrollInt(int scrollInt) {
        this.scrollInt = scrollInt;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A new ImageItem is attached on every bind, so the expand and show-bars flags start fresh
        // whenever the row rebinds, including after the notifyItemChanged calls made by the state
        // setters.
        list.get(position).setImageItem(new ImageItem(position));
        holder.bind(list.get(position), position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }


    /**
     * Updates only the first work whose id matches and rebinds that row; blank input, an empty
     * list or a null id leave everything unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setLikeState(int status, String workId) {
        if (list == null || list.size() <= 0 || workId == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && workId.equals(list.get(i).getId())) {
                list.get(i).setIslikes(status);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCollectState(int status, String workId) {
        if (list == null || list.size() <= 0 || workId == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && workId.equals(list.get(i).getId())) {
                list.get(i).setIscollect(status);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Unlike the like and collect setters, this does not stop at the first match: every work by
     * the author with this uid gets the new follow type and is rebound, since one author can own
     * several rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setFType(int status, String uid) {
        if (list == null || list.size() <= 0 || uid == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (list.get(i).getUserInfo() != null && uid.equals(list.get(i).getUserInfo().getUid())) {
                list.get(i).getUserInfo().setFtype(status);
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Uses the adapter position as the id, so an id follows the position rather than the work.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Owns the views of one row; bind rewires every listener each time, because a recycled holder
     * can be shown for a different position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Dialog shareDialog;
        TextView titleTv;
        ImageView icon_like, focus_author, icon_message, icon_share, icon_start;
        MyCornerImageView icon_head;
        TextView tag_switch, contet_text;
        RelativeLayout parentRelative;
        ViewPager banner;
        LinearLayout lin_right;
        LinearLayout lin_bootom;
        TextView content_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            icon_like = itemView.findViewById(R.id.icon_like);
            icon_head = itemView.findViewById(R.id.icon_head);
            focus_author = itemView.findViewById(R.id.focus_author);
            icon_message = itemView.findViewById(R.id.icon_message);
            icon_share = itemView.findViewById(R.id.icon_share);
            icon_start = itemView.findViewById(R.id.icon_start);
            contet_text = itemView.findViewById(R.id.contet_text);
            parentRelative = itemView.findViewById(R.id.parentRelative);
            tag_switch = itemView.findViewById(R.id.tag_switch);
            banner = itemView.findViewById(R.id.viewpager_banner);
            lin_right = itemView.findViewById(R.id.lin_right);
            lin_bootom = itemView.findViewById(R.id.lin_bootom);
            content_title = itemView.findViewById(R.id.content_title);
        }

        /**
         * Listeners capture both subProduction and position; the position is later used to index
         * the list, so it must still point to the same work when a click arrives.
         */
        @SuppressLint("SetTextI18n")
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void bind(SubProduction subProduction, final int position) {
            //设置滚动渐变
            lin_bootom.setAlpha(1f);
            // Resets the alpha because a recycled row may still carry the half-transparent value
            // set by the scroll callback.
            lin_right.setAlpha(1f);
            setLikeState(subProduction.getIslikes());
            // The expand/collapse tag stays hidden unless changeTextViewContent finds more than
            // three lines.
            tag_switch.setVisibility(View.INVISIBLE);
            // Toggles the like on the server; the server response decides the new state, so the
            // icon changes only after a successful reply.
            icon_like.setOnClickListener(v -> {
                Map<String, String> map = new HashMap<>();
                map.put("id", subProduction.getId());

                OKHttpUtils okHttpUtils = new OKHttpUtils("like/works", 1010, map);
                okHttpUtils.postRequestNew(new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BaseObject baseObject = (BaseObject) response;
                        // Only a String payload is treated as encrypted data; any other payload
                        // type is ignored without feedback.
                        if (baseObject.getData() instanceof String) {
                            try {
                                String toDecode = (String) baseObject.getData();
                                //解密
                                String decodeString = RSAUtil.segDecode(toDecode);
                                Type GsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                // Gson parses JSON numbers in an untyped map as Double, so status
                                // is read as Double and then narrowed to int; the like reply nests
                                // its fields in an inner "data" object, unlike the follow and
                                // collect replies.
                                Map<String, Object> dataMap = (Map<String, Object>) GsonUtil.fromJson(decodeString, GsonType);
                                Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
                                int status = ((Double) data.get("status")).intValue();
                                String id = (String) data.get("id");

                                list.get(position).setIslikes(status);
                                setLikeState(status);
                            } catch (Exception e) {
                                MyLog.e("解密失败", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String errMessage) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            HGToast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });

            content_title.setText(list.get(position).getTitle());
            // Passing a null uid only sets this row's follow icon, because propagation to other
            // rows needs a uid.
            setFType(subProduction.getUserInfo().getFtype(), null, position);

            focus_author.setOnClickListener(v -> {
                Map<String, String> map = new HashMap<>();
                map.put("uid", subProduction.getUserInfo().getUid());

                OKHttpUtils okHttpUtils;
                // Follow types 1 and 3 both count as already following, so a click on those
                // cancels and any other value adds a follow; setFType shows type 1 with sub_right,
                // type 3 with sub_mutual and any other value with sub_add.
                if (1 == subProduction.getUserInfo().getFtype() || 3 == subProduction.getUserInfo().getFtype()) {
                    okHttpUtils = new OKHttpUtils("user/follow-cancel", 1013, map);

                } else {
                    okHttpUtils = new OKHttpUtils("user/follow-add", 1012, map);
                }
                okHttpUtils.postRequestNew(new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BaseObject baseObject = (BaseObject) response;
                        if (baseObject.getData() instanceof String) {
                            try {
                                String toDecode = (String) baseObject.getData();
                                //解密
                                String decodeString = RSAUtil.segDecode(toDecode);
                                Type GsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> data = (Map<String, Object>) GsonUtil.fromJson(decodeString, GsonType);
                                // The follow reply keeps ftype and id at the top level, not under
                                // "data".
                                int ftype = ((Double) data.get("ftype")).intValue();
                                String mainId = (String) data.get("id");

                                // Passes the server's id as the uid so that other rows by the same
                                // author change too, skipping this row.
                                setFType(ftype, mainId, position);

                                if (commentFragment != null) {
                                    BannerFragment fragment = (BannerFragment) commentFragment;
                                    // Shows the fill-in-info dialog only when the reply carries
                                    // isFillInfo set to true.
                                    if (data.containsKey("isFillInfo") && ((Boolean) data.get("isFillInfo"))) {
                                        fragment.showFollowFillInfoDialog();
                                    }

                                    fragment.homeFragment.myFragment.setFriendIv(ftype);
                                }

                                // subProduction is the same object as list.get(position), so this
                                // also updates the value the next follow click checks.
                                list.get(position).getUserInfo().setFtype(ftype);
                            } catch (Exception e) {
                                MyLog.e("解密失败", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String errMessage) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            HGToast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });

            icon_message.setOnClickListener(view -> {
                // "0" is passed to the comment sheet as its second argument; the sheet opens only
                // when a handler has been supplied.
                if (mContext != null && mHandler != null) {
                    ShowBottmWindow showBottmWindow = new ShowBottmWindow(list.get(position).getId(), "0", mHandler,
                            commentFragment);
                    showBottmWindow.BottomDialog(focus -> {
                    });
                }

            });
            //查看是否收藏过
            setCollectState(list.get(position).getIscollect());

            icon_start.setOnClickListener(v -> {
                Map<String, String> map = new HashMap<>();
                map.put("id", subProduction.getId());

                OKHttpUtils okHttpUtils = new OKHttpUtils("collect/works", 1011, map);
                okHttpUtils.postRequestNew(new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BaseObject baseObject = (BaseObject) response;
                        if (baseObject.getData() instanceof String) {
                            try {
                                String toDecode = (String) baseObject.getData();
                                //解密
                                String decodeString = RSAUtil.segDecode(toDecode);
                                Type GsonType = new TypeToken<Map<String, Object>>() {
                                }.getType();
                                Map<String, Object> data = (Map<String, Object>) GsonUtil.fromJson(decodeString, GsonType);
                                // The collect reply has status and id at the top level; a status
                                // of 1 shows the selected star.
                                int status = ((Double) data.get("status")).intValue();
                                String id = (String) data.get("id");
                                setCollectState(status);
                                list.get(position).setIscollect(status);

                            } catch (Exception e) {
                                MyLog.e("解密失败", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String errMessage) {
                        if (!TextUtils.isEmpty(errMessage)) {
                            HGToast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
            // 描述处理
            if (TextUtils.isEmpty(subProduction.getDescription())) {
                contet_text.setVisibility(View.GONE);
            } else {
                contet_text.setVisibility(View.VISIBLE);
                contet_text.setText(subProduction.getDescription());
            }
            // Captured once after the description is set, so every later expand or truncate starts
            // from the full text and not from a shortened one.
            final String text = contet_text.getText().toString();

            contet_text.setOnClickListener(v -> {
                // Texts under three lines are never truncated or expanded; only the label and the
                // flag below change for them.
                if (contet_text.getLineCount() >= 3) {
                    if (list.get(position).getImageItem().isiContent()) {
                        contet_text.setMaxLines(3);
                        try {
                            changeTextViewContent(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        contet_text.setPadding(0, 0, 0, 0);
                    } else {
                        contet_text.setMinLines(3);
                        contet_text.setMaxLines(15);
                        contet_text.setText(text);
                        reSetPadding();
                    }
                }

                // isiContent true means the text is currently expanded, so collapsing sets the
                // label to "展开" and expanding sets it to "收起"; the flag is flipped afterwards.
                if (list.get(position).getImageItem().isiContent()) {
                    tag_switch.setText("展开");
                } else {
                    tag_switch.setText("收起");
                }
                list.get(position).getImageItem().setiContent(!list.get(position).getImageItem().isiContent());
            });


            //渲染界面
            parentRelative.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Line counts and the Layout exist only after layout, so the first truncation
                    // waits for the global layout pass.
                    if (contet_text.getLineCount() >= 3) {
                        if (!list.get(position).getImageItem().isiContent()) {
                            try {
                                changeTextViewContent(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Removes itself after the first pass so later layouts don't truncate the text
                    // again.
                    parentRelative.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // The pager gets a new adapter on every bind, so a recycled row never shows the
            // previous work's images.
            final BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(mContext, subProduction.getImageData());
            banner.setAdapter(bannerPagerAdapter);


            //设置ViewPager切换速度
            try {
                // Replaces ViewPager's private scroller by reflection so page changes take 1000
                // ms; if the field can't be reached, the exception is printed and the default
                // scroller stays.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(banner.getContext());
                mScroller = scroller;
                scroller.setmDuration(1000);
                mField.set(banner, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置进入页面隐藏效果
            if (list.get(position).getImageItem().isiShowPage()) {
                lin_right.setVisibility(View.VISIBLE);
                lin_bootom.setVisibility(View.VISIBLE);
                if (commentFragment != null) {
                    ((BannerFragment) commentFragment).homeFragment.linTop.setVisibility(View.VISIBLE);
                }
            } else {
                lin_right.setVisibility(View.GONE);
                lin_bootom.setVisibility(View.GONE);
                if (commentFragment != null) {
                    ((BannerFragment) commentFragment).homeFragment.linTop.setVisibility(View.GONE);
                }
            }
            // A tap on an image toggles the bars and stores the new flag, so the choice lasts
            // until the row is bound again.
            bannerPagerAdapter.setOnClickListener(v -> {
                if (!list.get(position).getImageItem().isiShowPage()) {
                    lin_right.setVisibility(View.VISIBLE);
                    lin_bootom.setVisibility(View.VISIBLE);
                    list.get(position).getImageItem().setiShowPage(true);
                    if (commentFragment != null) {
                        ((BannerFragment) commentFragment).homeFragment.linTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    lin_right.setVisibility(View.GONE);
                    lin_bootom.setVisibility(View.GONE);
                    list.get(position).getImageItem().setiShowPage(false);
                    if (commentFragment != null) {
                        ((BannerFragment) commentFragment).homeFragment.linTop.setVisibility(View.GONE);
                    }
                }
            });

            //设置滚动隐藏
            if (commentFragment != null) {
                ((BannerFragment) commentFragment).setScrollAlpha(position, viewAction -> {
                    // MOVE makes both bars half transparent; any other action restores them to
                    // fully opaque.
                    if (viewAction == ViewAction.MOVE) {
                        lin_bootom.setAlpha(0.5f);
                        lin_right.setAlpha(0.5f);
                    } else {
                        lin_bootom.setAlpha(1f);
                        lin_right.setAlpha(1f);
                    }
                });
            }
            // The counter starts at the first page and shows one less than the list size as the
            // total, for example "1/3" when getImageData holds four entries.
            titleTv.setText("1/" + (subProduction.getImageData().size() - 1));

            // The listener returns false in both cases, so Glide still applies its normal
            // handling, and failures are also logged as a custom crash report under
            // "GlideException".
            Glide.with(mContext).load(list.get(position).getUserInfo().getAvatar()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    e.printStackTrace();
                    UMCrash.generateCustomLog(e, "GlideException");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).placeholder(R.drawable.head_placeholder).into(icon_head);

            // Sends the whole SubProduction at this position to the callback.
            icon_head.setOnClickListener(v -> {
                if (callBack != null) {
                    callBack.onClick(ViewAction.ICON_HEADER,list.get(position));
                }
            });

            icon_share.setOnClickListener(v -> {
                // The dialog is built on the first tap and kept in the holder; later taps only
                // show the dialog that already exists.
                if(shareDialog==null){
                    createShareDialog(list.get(position));
                }else{
                    shareDialog.show();
                }
            });
        }

        /**
         * Builds the share sheet for one work: each platform row calls share with its SHARE_MEDIA,
         * and report opens ReportActivity for the work's id.
         */
        protected void createShareDialog(SubProduction model) {
            View view = View.inflate(mContext, R.layout.dialog_share, null);
            view.findViewById(R.id.layout_wechat).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN, model));
            view.findViewById(R.id.layout_circle).setOnClickListener(v -> share(SHARE_MEDIA.WEIXIN_CIRCLE, model));
            view.findViewById(R.id.layout_weibo).setOnClickListener(v -> share(SHARE_MEDIA.SINA, model));
            view.findViewById(R.id.layout_qq).setOnClickListener(v -> share(SHARE_MEDIA.QQ, model));
            view.findViewById(R.id.layout_qqzone).setOnClickListener(v -> share(SHARE_MEDIA.QZONE, model));
            view.findViewById(R.id.layout_report).setOnClickListener(v -> {
                ReportActivity.show(mContext, model.getId());
                if (null != shareDialog && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            });

            // This sheet is for someone else's work, so report is shown and delete, edit and the
            // empty slot are hidden.
            view.findViewById(R.id.layout_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_delete).setVisibility(View.GONE);
            view.findViewById(R.id.layout_edit).setVisibility(View.GONE);
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            // The dismiss runs inside a click, after shareDialog has been assigned below.
            view.findViewById(R.id.btn_cancel).setOnClickListener(v -> shareDialog.dismiss());
            shareDialog = DialogUtils.getInstance(mContext).customDialog(view);
        }


        /**
         * mContext is cast to Activity here, so the adapter must be created with an Activity
         * context for sharing to work.
         */
        protected void share(SHARE_MEDIA media, SubProduction mModel) {
            String shareUrl;
            // Type "1" builds the works page link and any other type builds the article page link;
            // both append the current session's uid as suid.
            if ("1".equals(mModel.getType())) {
                shareUrl = "https://photos.example/m/works/show_" + mModel.getId() + ".html?suid=" +
                        ApplicationConst.session.getUid();
            } else {
                shareUrl = "https://photos.example/m/article/show_" + mModel.getId() + ".html?suid=" +
                        ApplicationConst.session.getUid();
            }
            UMWeb umWeb = new UMWeb(shareUrl);
            umWeb.setTitle("我在云景相册发现了一组不错的摄影作品，分享给大家。");
            umWeb.setDescription(mModel.getUserInfo().getNickname() + "的摄影作品，一起来围观>>");
            umWeb.setThumb(new UMImage(mContext, mModel.getCover()));
            UMShareListener umShareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    HGToast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();

                    Map<String, String> map = new HashMap<>();
                    // Reports a share only when the share succeeds: works with no activity info go
                    // to notify/send-share with a source name for the platform, an empty source
                    // for others, while works in an activity go to activity/share-add with its cid
                    // and the work id.
                    if (mModel.getAcinfo() == null) {
                        map.put("id", mModel.getId());
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            map.put("source", "weixin");
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            map.put("source", "weixin_circle");
                        } else if (share_media == SHARE_MEDIA.SINA) {
                            map.put("source", "weibo");
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            map.put("source", "qq");
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            map.put("source", "QZONE");
                        } else {
                            map.put("source", "");
                        }
                        OKHttpUtilManager.Companion.getInstance().post("notify/send-share", map);
                    } else {
                        map.put("cid", mModel.getAcinfo().getId());
                        map.put("wid", mModel.getId());
                        OKHttpUtilManager.Companion.getInstance().post("activity/share-add", map);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    HGToast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    HGToast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
                }
            };
            // The web link carries the title, the author's nickname in the description and the
            // cover as thumbnail; the sheet is dismissed right after the share starts.
            new ShareAction((Activity) mContext).setPlatform(media).setCallback(umShareListener).withText(umWeb.getTitle()).withMedia(umWeb).share();
            if (null != shareDialog && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        /**
         * Declares Exception, so both callers wrap it; the text argument must be the same string
         * the layout was built from, because its line ends are used as substring indexes.
         */
        @SuppressLint("SetTextI18n")
        private void changeTextViewContent(String text) throws Exception {
            // Text of exactly three lines is left as it is, and the tag stays hidden.
            if (contet_text.getLineCount() > 3) {
                Layout layout = contet_text.getLayout();
                int tagWidth, textWidth;
                // Keeps room on the third line for the tag: its width plus 100 pixels, taken off
                // the text width.
                tagWidth = tag_switch.getWidth() + 100;//预留给展开/收起标签的宽度
                textWidth = contet_text.getWidth();
                //获取每行的内容从而截取并添加省略号
                StringBuilder stringBuilder = new StringBuilder();
                int maxLineWidth = 0;
                int lineStart = 0;
                for (int i = 0; i < contet_text.getLineCount(); i++) {
                    int lineEnd = layout.getLineEnd(i);
                    // Rebuilds each visual line from the layout's line end offsets, while
                    // maxLineWidth records the widest line measured.
                    String lineStr = text.substring(lineStart, lineEnd);
                    float lineWidth = layout.getLineWidth(i);
                    if (lineWidth > maxLineWidth) {
                        maxLineWidth = (int) lineWidth;
                    }
                    lineStart = lineEnd;
                    // On the third line, the text becomes the first two lines plus a shortened
                    // third line ending in "...", and the tag is shown.
                    if (i == 2) {//3行时
                        String moreStr = getStringForMore(lineStr, textWidth - tagWidth);
                        contet_text.setText(stringBuilder + moreStr);
                        tag_switch.setVisibility(View.VISIBLE);
                    }
                    stringBuilder.append(lineStr);
                    if (maxLineWidth > 0) {
                        if (i == contet_text.getLineCount() - 1) {
                            // Sets the tag's right margin from the gap beside the widest line,
                            // treated as dp; a gap above 16 becomes 6, for example 900 minus 890
                            // gives 10dp, while 900 minus 800 gives 6dp.
                            int padding = textWidth - maxLineWidth;
                            if (padding > 16) {
                                padding = 6;
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tag_switch.getLayoutParams();
                            layoutParams.rightMargin = PublicTools.dip2px(mContext, padding);
                            tag_switch.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }

        /**
         * After expanding, adds 18dp of bottom padding when the last line is wider than the space
         * left beside the tag, so the tag does not cover the text.
         */
        private void reSetPadding() {
            Layout layout = contet_text.getLayout();
            int tagWidth = tag_switch.getWidth() + 100;//预留给展开/收起标签的宽度
            int textWidth = contet_text.getWidth();
            //最后一行会被标签遮住时增加底部留白
            if (contet_text.getLineCount() > 3) {
                float lineWidth = layout.getLineWidth(contet_text.getLineCount() - 1);
                if (lineWidth > textWidth - tagWidth) {
                    contet_text.setPadding(0, 0, 0, PublicTools.dip2px(mContext, 18));
                }
            }
        }

        /**
         * 获取添加省略号后的行文本
         */
        private String getStringForMore(String str, int width) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(str);//需要测量宽度的字符串
            Paint paint1 = new Paint();//创建画笔
            // The text size is set to 16 on a new Paint, not read from the TextView, so both
            // measurements use that size.
            paint1.setTextSize(16);//设置字体大小
            float four = paint1.measureText("...");//计算省略号宽度
            float sum = width;
            // The ellipsis width is taken off first; if nothing is left, the line comes back
            // unchanged without an ellipsis.
            sum = sum - four;
            if (sum > 0) {
                float eightSum;
                do {
                    // The do-while always removes at least one character; if only one character
                    // would remain, the original line is returned with no ellipsis.
                    if (stringBuilder.length() <= 1) {
                        return str;
                    }
                    StringBuilder string1 = stringBuilder.delete(stringBuilder.length() - 1
                            , stringBuilder.length());//删除尾部一个字符
                    eightSum = paint1.measureText(String.valueOf(string1));//重新计算剩余文本的宽度
                } while (PublicTools.dip2px(mContext, eightSum) > sum);
                return String.valueOf(stringBuilder.append("..."));//删除完毕之后加上...
            }
            return str;

        }

        /**
         * A status of 1 shows the filled heart; any other value shows the empty heart.
         */
        final void setLikeState(int status) {
            if (status == 1) {
                icon_like.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_heart_like));
            } else {
                icon_like.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_heart_nolike));
            }
        }

        final void setCollectState(int status) {
            if (status == 1) {
                icon_start.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_start_selected));
            } else {
                icon_start.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_start));
            }
        }

        /**
         * Sets this row's follow icon, then, when a uid is given, copies the status to every other
         * row by that author and rebinds them; selfPos is skipped because this row is already
         * updated.
         */
        final void setFType(int status, String uid, int selfPos) {
            if (1 == status) {
                focus_author.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sub_right));
            } else if (3 == status) {
                focus_author.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sub_mutual));
            } else {
                focus_author.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.sub_add));
            }

            // When the uid is null, as during bind, only the icon changes.
            if (list == null || list.size() <= 0 || uid == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    continue;
                }
                if (list.get(i).getUserInfo() != null && i != selfPos &&
                        uid.equals(list.get(i).getUserInfo().getUid())) {
                    list.get(i).getUserInfo().setFtype(status);
                    notifyItemChanged(i);
                }
            }
        }

        /**
         * //创建一个Handler延迟，不停的进行设置透明度
         *
         * @param f 每传递一次就加或减0.1
         */
        private void setViewAlpha(final float f) {
            lin_bootom.setAlpha(f);
            lin_right.setAlpha(f);
            // Values above 1 snap to 1 and values below alphaValue snap to it; either case ends
            // the chain.
            if (f > 1) {
                lin_bootom.setAlpha(1F);
                lin_right.setAlpha(1F);
            } else if (f < alphaValue) {
                lin_bootom.setAlpha(alphaValue);
                lin_right.setAlpha(alphaValue);
            } else if (f < 1 && f >= alphaValue) {
                handler.postDelayed(() -> {
                    float f1 = f + 0.11f;
                    if (f1 > 1) {
                        setViewAlpha(f1);
                    } else {
                        setViewAlpha(f + 0.1f);
                    }

                }, 100);
            } else {
                handler.postDelayed(() -> {
                    float f1 = f - 0.11f;
                    if (f1 < alphaValue) {
                        setViewAlpha(f1);
                    } else {
                        setViewAlpha(f - 0.1f);
                    }
                }, 100);
            }
        }
    }
}
