/*
 * Shows a bottom-sheet comment list for one detail item, along with dialogs to post a comment or
 * reply, pick a template, mention a friend and confirm a delete. The constructors that take a host
 * register a RequestCallback and start the first-page and template requests. Replies come back
 * either through MyHandler's message cases or through that callback. Both paths end in
 * setContentToView, addComment, addNewComment or delSuccess, which share mContentComments,
 * adapter, commentNum, currentPage and delComment. Those methods write to views that BottomDialog
 * creates, so BottomDialog must have run before any result is applied.
 */
package com.cydanex.meitu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.AtMyFriendActivity;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.adpater.CommentModelAdapter;
import com.cydanex.meitu.adpater.ContentCommentListAdapter;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AddCommentResult;
import com.cydanex.meitu.model.ContentComment;
import com.cydanex.meitu.model.ContentReplyComment;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowBottmWindow {

    /**
     * 评论明细相关
     */
    private View view;
    /**
     * Used as the context for every dialog, adapter and toast, and as the source of the intent
     * extras read by the constructors.
     */
    private Activity activity;
    /**
     * Count shown in the sheet header. It starts from the constructor argument and is raised in
     * setContentToView. It goes up by one for each new top-level comment and down by one in
     * delSuccess. Replies leave it unchanged.
     */
    private int commentNum;
    /**
     * Template texts. Starts empty, so the template button shows a toast until a COMMENTMODELTAG
     * reply or the commentModelTag callback replaces the whole list.
     */
    private List<String> commentModels = new ArrayList<>();
    /**
     * Intent extra key for the detail id, read only by the constructor that takes a MyHandler.
     */
    private static final String ID = "id";
    /**
     * Request tag for the template list. MyHandler's switch matches on it, so it must stay
     * distinct from the other tag constants.
     */
    private static final int COMMENTMODELTAG = 4000;
    private String detailId;//详情Id
    private TextView topCommentNumTv;
    private SmartRefreshLayout refreshLayout;//刷新加载
    /**
     * Backing list of the current adapter. setContentToView swaps both the list and the adapter,
     * so any change must go through this field and be followed by adapter.notifyDataSetChanged.
     */
    private List<ContentComment> mContentComments;
    private ContentCommentListAdapter adapter;
    private MyListView commentLv;
    private MentionEditText commentEt;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int LOADMORECOMMENT = 1003;
    private static final int DELCOMMENT = 1007;
    private Dialog commentDelDialog;
    private static final String OPENTYPE = "openType";
    /**
     * Selects endpoints: 1 uses the video paths, and any other value uses the image-text paths and
     * template type "2".
     */
    private int openType = 1;//1=视频详情2=图文详情
    private static final int ADDCOMMENT = 1006;
    /**
     * -1 means no delete is pending. del() sets it, the confirm click reads it, and delSuccess
     * resets it.
     */
    private int delPosition = -1;//将要删除评论的位置
    /**
     * Comment whose deletion was confirmed, removed from mContentComments when the reply arrives.
     */
    private ContentComment delComment;
    /**
     * Last page loaded. setContentToView resets it to 1, a load-more reply sets it from the
     * server's "page" field, and the next load-more asks for currentPage + 1.
     */
    private int currentPage = 1;//评论当前页数
    /**
     * Handler passed to every OKHttpUtils.postRequest. The constructors assign it before starting
     * their requests.
     */
    Handler mHandler;
    /**
     * Tag for the nickname lookup sent by nickNameToUserId.
     */
    private static final int NICKNAMETOID = 1008;

    /**
     * Created lazily by getProgressDialog and reused afterwards.
     */
    private MyProgressDialog progressDialog;

    /**
     * 评论明细相关
     */
    private class MyHandler extends Handler {
        /**
         * Private, so only this class can create one. That instance is what the first public
         * constructor accepts.
         */
        private MyHandler() {
            MyLog.Log("MyHandler", "MyHandler");
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error reply: msg.obj holds a message text. A toast appears only when the text is
                // non-null and non-empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADCOMMENTDATA:
                    BaseObject loadCommentDataModel = (BaseObject) msg.obj;
                    if (loadCommentDataModel.getData() instanceof String) {
                        try {
                            String loadCommentDataDecryptStr = RSAUtil
                                    .segDecode((String) loadCommentDataModel.getData());
                            MyLog.Log("LOADCOMMENTDATA", loadCommentDataDecryptStr);
                            // The payload is a JSON object, and its "list" entry is converted
                            // again into typed ContentComment objects.
                            Map<String, Object> map = GsonUtil.fromJson(
                                    loadCommentDataDecryptStr,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<ContentComment> list = GsonUtil.fromJson(
                                    map.get("list"),
                                    new TypeToken<ArrayList<ContentComment>>() {
                                    }.getType());
                            // A first-page reply replaces the whole list instead of appending to
                            // it.
                            setContentToView(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORECOMMENT:
                    BaseObject loadMoreCommentModel = (BaseObject) msg.obj;

                    if (loadMoreCommentModel.getData() instanceof String) {
                        try {
                            String laodMoreCommentDecryptStr = RSAUtil
                                    .segDecode((String) loadMoreCommentModel.getData());
                            MyLog.Log("LOADMORECOMMENT", laodMoreCommentDecryptStr);

                            Map<String, Object> map = GsonUtil.fromJson(
                                    laodMoreCommentDecryptStr,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<ContentComment> list = GsonUtil.fromJson(
                                    map.get("list"),
                                    new TypeToken<ArrayList<ContentComment>>() {
                                    }.getType());
                            // The page arrives as a string field. If it is missing or not a
                            // string, the cast or parse throws, and the catch skips addComment for
                            // this reply.
                            currentPage = Integer.parseInt((String) map.get("page"));
                            addComment(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    } else {
                        // A reply whose data is not a string counts as an empty page, so the
                        // footer is marked as having no more data.
                        addComment(null);
                    }
                    break;
                case ADDCOMMENT:// 添加评论
                    BaseObject addCommentModel = (BaseObject) msg.obj;
                    if (addCommentModel.getData() instanceof String) {
                        try {
                            String addMsgDecryptStr = RSAUtil
                                    .segDecode((String) addCommentModel
                                            .getData());

                            MyLog.Log("ADDCOMMENT", addMsgDecryptStr);
                            AddCommentResult addCommentResult = GsonUtil
                                    .fromJson(addMsgDecryptStr,
                                            AddCommentResult.class);
                            // Builds the new comment or reply from the parsed result and inserts
                            // it into the list.
                            addNewComment(addCommentResult);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case DELCOMMENT:
                    // The payload is not inspected: any reply with this tag removes the comment
                    // chosen at confirm time.
                    delSuccess();
                    break;
                case COMMENTMODELTAG:// 评论模板
                    BaseObject commentModelTaagModel = (BaseObject) msg.obj;
                    if (commentModelTaagModel.getData() instanceof String) {
                        try {
                            String commentModelTaagDecryptStr = RSAUtil
                                    .segDecode((String) commentModelTaagModel
                                            .getData());
                            MyLog.Log("COMMENTMODELTAG", commentModelTaagDecryptStr);
                            // Replaces the template list. A dialog that is already open keeps the
                            // adapter it built from the list it saw when it opened.
                            commentModels = GsonUtil.fromJson(
                                    commentModelTaagDecryptStr,
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());

                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Only reads the id and openType extras from the activity's intent and stores the handler. It
     * registers no callback, starts no request and leaves commentNum at 0.
     */
    public ShowBottmWindow(Activity context, MyHandler mHandler) {
        this.activity = context;
        detailId = context.getIntent().getStringExtra(ID);
        openType = context.getIntent().getIntExtra(OPENTYPE, 1);
        this.mHandler = mHandler;
    }


    /**
     * The order is: register the host callback, store the handler, then request the first page and
     * the templates. A null count becomes 0, for example null gives 0 and "12" gives 12. A
     * non-numeric string throws NumberFormatException out of the constructor.
     */
    public ShowBottmWindow(String detailId, String commentNum, Handler mHandler, InviteCommentActivity context) {
        this.activity = context;
        this.detailId = detailId;
        this.commentNum = Integer.parseInt(commentNum == null ? "0" : commentNum);
        openType = context.getIntent().getIntExtra(OPENTYPE, 1);
        initRequestCallback(context);
        this.mHandler = mHandler;
        loadCommentData();
        loadCommentModelData();
    }
    /**
     * Same sequence as the activity variant. The activity comes from the fragment's getActivity(),
     * and openType is read from that activity's intent.
     */
    public ShowBottmWindow(String detailId, String commentNum, Handler mHandler, BaseFragment context) {
        this.activity = context.getActivity();
        this.detailId = detailId;
        this.commentNum = Integer.parseInt(commentNum == null ? "0" : commentNum);
        openType = activity.getIntent().getIntExtra(OPENTYPE, 1);
        initRequestCallback(context);
        this.mHandler = mHandler;
        loadCommentData();
        loadCommentModelData();
    }


    /**
     * Delegates with an empty video id.
     */
    public void BottomDialog(final PopupCallback popupCallback) {
        BottomDialog("", popupCallback);
    }

    /**
     * Each call builds a new sheet and rebinds topCommentNumTv, commentLv, refreshLayout,
     * mContentComments and adapter. Later results therefore update only the most recently opened
     * sheet.
     */
    public void BottomDialog(String video_id, final PopupCallback popupCallback) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        view = View.inflate(activity, R.layout.popup_window, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //设置窗口弹出效果
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);

//设置窗口宽度为充满全屏，高度为屏幕高度的60%
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getScreenHeight(activity) * 0.6));
        dialog.show();//显示对话框
        ImageView close_comment = dialog.findViewById(R.id.comment_pw_close);
        TextView comment_pw_text = dialog.findViewById(R.id.comment_pw_text);

        close_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = dialog.findViewById(R.id.tv_comment);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 写评论
                showAddCommentDialog(null);
            }
        });
        topCommentNumTv = dialog.findViewById(R.id.comment_pw_text);
        // Shows the constructor's count until the first page arrives and setContentToView
        // recalculates it.
        topCommentNumTv.setText(commentNum + "");
        commentLv = dialog.findViewById(R.id.lv_comment);
        refreshLayout = dialog.findViewById(R.id.layout_refresh);
        // Pull-to-refresh is turned off, leaving only load-more at the bottom. Its listener is
        // attached later by addListener.
        refreshLayout.setEnableRefresh(false);
        // An empty list and adapter keep the ListView valid before the first page arrives.
        // setContentToView replaces both.
        mContentComments = new ArrayList<>();
        adapter = new ContentCommentListAdapter(activity, mContentComments);
        commentLv.setAdapter(adapter);
    }

    /**
     * A null comment posts on the detail item by wid; otherwise the text is a reply sent with
     * comment_id. Each call creates a new dialog and repoints commentEt, and the atNickName
     * callbacks append to that field.
     */
    private void showAddCommentDialog(final ContentComment comment) {


        final Dialog mCommentEditDialog = new Dialog(activity, R.style.AddCommentDialog);

        mCommentEditDialog.show();

        mCommentEditDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(activity,
                R.layout.dialog_comment_edit, null);

        mCommentEditDialog.setContentView(contentView);

        android.view.WindowManager.LayoutParams layoutParams = mCommentEditDialog
                .getWindow().getAttributes();
        // 设置窗口宽度为充满全屏
        layoutParams.width = PublicTools.getScreenWidth(activity);
        mCommentEditDialog.getWindow().setAttributes(layoutParams);
        mCommentEditDialog.getWindow().setGravity(Gravity.BOTTOM);

        commentEt = (MentionEditText) contentView
                .findViewById(R.id.et_comment);
        final Button publishBtn = contentView.findViewById(R.id.btn_publish);
        final Button chooseModelBtn = contentView.findViewById(R.id.btn_choose_comment);
        final ImageView atFriend = contentView.findViewById(R.id.iv_at);
        final ListView modelLv = (ListView) contentView
                .findViewById(R.id.lv_model);

        // A mention is "@" followed by non-whitespace characters and an optional single space. For
        // example, in "@Tom hi" the mention is "@Tom ".
        commentEt.setPattern("@", "@[^\\s]+\\s?");
        commentEt.setMentionTextColor(ContextCompat.getColor(activity, R.color.at_color));

        if (comment == null) {
            commentEt.setHint("添加评论");
        } else {
            commentEt.setHint("回复" + comment.getNickname());
        }
        commentEt.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput(String nickname) {
                if (commentEt.getText().toString().endsWith("@")) {
                    commentEt.setText(commentEt.getText().toString().substring(0, commentEt.getText().toString().length() - 1));
                }
                // 跳转到@我的朋友
                AtMyFriendActivity.show(activity);
            }
        });
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Publish is enabled whenever the text has any characters, whitespace included,
                // and disabled when it is empty.
                if (s != null && s.toString().length() > 0) {
                    publishBtn.setEnabled(true);
                } else {
                    publishBtn.setEnabled(false);
                }
            }
        });
        atFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the template list before opening the friend picker.
                if (modelLv.getVisibility() == View.VISIBLE) {
                    modelLv.setVisibility(View.GONE);
                }
                AtMyFriendActivity.show(activity);
            }
        });

        // 发表评论
        publishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text only shows a toast and sends nothing. The dialog is dismissed in both
                // cases, so the typed text is discarded either way.
                String commentContet = commentEt.getText().toString();
                if (TextUtils.isEmpty(commentContet)) {
                    HGToast.makeText(activity, "请输入评论内容",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 发送评论
                    Map<String, String> param = new HashMap<>();
                    // A top-level comment sends wid; a reply sends only comment_id. Both send
                    // content.
                    if (comment == null) {
                        param.put("wid", detailId);
                    } else {
                        param.put("comment_id", comment.getId());
                    }
                    param.put("content", commentContet);
                    // The reply is tagged ADDCOMMENT, and its result reaches addNewComment.
                    OKHttpUtils okHttpUtils = new OKHttpUtils(
                            1 == openType ? "comment/add"
                                    : "comment/add-img-text",
                            ADDCOMMENT, param);
                    okHttpUtils.postRequest(mHandler);
                }
                mCommentEditDialog.dismiss();
            }

        });

        chooseModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With templates loaded, shows the list and hides the soft keyboard so the list
                // has room. With none loaded, shows a toast.
                if(commentModels != null && commentModels.size() > 0){
                    if (modelLv.getVisibility() == View.GONE) {
                        modelLv.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    }
                }else {
                    HGToast.makeText(activity, "暂无评论模板", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the text field collapses the template list so typing is not covered.
        commentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelLv.getVisibility() == View.VISIBLE) {
                    modelLv.setVisibility(View.GONE);
                }
            }
        });

        modelLv.setAdapter(new CommentModelAdapter(activity, commentModels));
        modelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A template replaces the whole text rather than being inserted at the cursor.
                commentEt.setText(commentModels.get(position));
            }
        });
        // Five or more templates fix the list height at 230 dp, converted to pixels, so it scrolls
        // instead of growing. With fewer, the layout's own height stays. The cast requires the
        // list's parent to be a LinearLayout.
        if (commentModels.size() >= 5) {
            android.widget.LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) modelLv
                    .getLayoutParams();
            layoutParams2.height = PublicTools.dip2px(activity, 230.0F);
            modelLv.setLayoutParams(layoutParams2);
        }


    }

    /**
     * 加载评论明细
     */
    protected void loadCommentData() {

        // Always requests page 1. The result goes to setContentToView, which replaces the list and
        // resets currentPage.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("wid", detailId);
        requestParams.put("page", "1");
        OKHttpUtils okHttpUtils = new OKHttpUtils(
                1 == openType ? "comment/list"
                        : "comment/list-img-text", LOADCOMMENTDATA,
                requestParams);
        okHttpUtils.postRequest(mHandler);

    }

    /**
     * 加载评论模板
     */
    private void loadCommentModelData() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("wid", detailId);
        // Template type follows openType: "1" for video, "2" otherwise.
        requestParams.put("type", 1 == openType ? "1" : "2");
        OKHttpUtils okHttpUtils = new OKHttpUtils(
                "comment/get-comment-guide", COMMENTMODELTAG, requestParams
        );
        okHttpUtils.postRequest(mHandler);

    }


    /**
     * @param nickName
     * @description 功能描述 昵称转化为 id
     */
    private void nickNameToUserId(String nickName) {
        // Sends the clicked nickname as "n"; the reply carries the NICKNAMETOID tag.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("n", nickName);
        OKHttpUtils okHttpUtils = new OKHttpUtils(
                "find/unt", NICKNAMETOID, requestParams
        );
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Registers callbacks that the fragment invokes with result strings. These are parsed
     * directly, with no segDecode step and no try/catch, so a malformed payload throws into the
     * caller. Otherwise they end in the same methods MyHandler uses.
     */
    private void initRequestCallback(BaseFragment context) {
        context.initRequestCallback(new BaseFragment.RequestCallback() {

            @Override
            public void commentModelTag(String str) {
                commentModels = GsonUtil.fromJson(
                        str,
                        new TypeToken<ArrayList<String>>() {
                        }.getType());
            }

            @Override
            public void loadCommentData(String str) {
                Map<String, Object> map = GsonUtil.fromJson(
                        str,
                        new TypeToken<Map<String, Object>>() {
                        }.getType()
                );
                List<ContentComment> list = GsonUtil.fromJson(
                        map.get("list"),
                        new TypeToken<ArrayList<ContentComment>>() {
                        }.getType()
                );

                setContentToView(list);

            }

            @Override
            public void loadMoreComment(String str) {
                Map<String, Object> map = GsonUtil.fromJson(
                        str,
                        new TypeToken<Map<String, Object>>() {
                        }.getType()
                );
                List<ContentComment> list = GsonUtil.fromJson(
                        map.get("list"),
                        new TypeToken<ArrayList<ContentComment>>() {
                        }.getType()
                );
                // Same rule as the handler path: "page" must be a string holding an integer, or
                // this throws before addComment runs.
                currentPage = Integer.parseInt((String) map.get("page"));

                addComment(list);
            }

            @Override
            public void addCommentCall(String str) {
                AddCommentResult l = GsonUtil.fromJson(str,
                        AddCommentResult.class);
                addNewComment(l);
            }

            @Override
            public void delComment() {
                delSuccess();
            }

            @Override
            public void atNickName(String nickName) {
                // Appends the nickname and a space to the current text. For example, "hi " with
                // "Tom" becomes "hi Tom ". It acts on the commentEt from the most recent edit
                // dialog.
                commentEt.setText(commentEt.getText().toString() + nickName + " ");
            }
        });
    }

    /**
     * Same callback bodies as the fragment variant, registered on InviteCommentActivity.
     */
    private void initRequestCallback(InviteCommentActivity context) {
        context.initRequestCallback(new BaseFragment.RequestCallback() {

            @Override
            public void commentModelTag(String str) {
                commentModels = GsonUtil.fromJson(
                        str,
                        new TypeToken<ArrayList<String>>() {
                        }.getType());
            }

            @Override
            public void loadCommentData(String str) {
                Map<String, Object> map = GsonUtil.fromJson(
                        str,
                        new TypeToken<Map<String, Object>>() {
                        }.getType()
                );
                List<ContentComment> list = GsonUtil.fromJson(
                        map.get("list"),
                        new TypeToken<ArrayList<ContentComment>>() {
                        }.getType()
                );

                setContentToView(list);

            }

            @Override
            public void loadMoreComment(String str) {
                Map<String, Object> map = GsonUtil.fromJson(
                        str,
                        new TypeToken<Map<String, Object>>() {
                        }.getType()
                );
                List<ContentComment> list = GsonUtil.fromJson(
                        map.get("list"),
                        new TypeToken<ArrayList<ContentComment>>() {
                        }.getType()
                );
                currentPage = Integer.parseInt((String) map.get("page"));

                addComment(list);
            }

            @Override
            public void addCommentCall(String str) {
                AddCommentResult l = GsonUtil.fromJson(str,
                        AddCommentResult.class);
                addNewComment(l);
            }

            @Override
            public void delComment() {
                delSuccess();
            }

            @Override
            public void atNickName(String nickName) {
                commentEt.setText(commentEt.getText().toString() + nickName + " ");
            }
        });
    }

    /**
     * A non-empty page is appended after the loaded comments and the footer is closed. For
     * example, 10 loaded plus a page of 10 gives 20. A null or empty page marks the footer as
     * having no more data, which ends further load-more.
     */
    protected void addComment(List<ContentComment> list) {
        if (list != null && list.size() > 0) {
            mContentComments.addAll(list);
            adapter.notifyDataSetChanged();
            // 刷新完成
            finishLoad();
        } else {
            // 无新数据
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 添加评论
     */
    protected void addNewComment(AddCommentResult addCommentResult) {
        // The numeric comment id becomes a string through concatenation, so it can be compared
        // with the string ids of loaded comments.
        ContentComment contentComment = new ContentComment();
        contentComment.setId(addCommentResult.getCommentId() + "");
        contentComment.setContent(addCommentResult.getContent());
        contentComment.setUid(addCommentResult.getUid());
        contentComment.setAddTime(addCommentResult.getAddTime());
        contentComment.setNickname(addCommentResult.getNickname());
        contentComment.setAvatar(addCommentResult.getAvatar());
        // A nonzero root id marks a reply. It goes to the front of the reply list of the loaded
        // comment whose id string matches, for example root id 42 matches id "42". If no loaded
        // comment matches, nothing is added, and replies never change commentNum.
        if (addCommentResult.getRootCommentId() != 0) {// 回复的评论
            // 查询该主评论
            for (ContentComment contentComment2 : mContentComments) {
                if (contentComment2.getId().equals(
                        addCommentResult.getRootCommentId() + "")) {
                    ContentReplyComment replyComment = new ContentReplyComment();
                    replyComment.setId(addCommentResult.getCommentId() + "");
                    replyComment.setContent(addCommentResult.getContent());
                    replyComment.setUid(addCommentResult.getUid());
                    replyComment.setAddTime(addCommentResult.getAddTime());
                    replyComment.setNickname(addCommentResult.getNickname());
                    replyComment.setAvatar(addCommentResult.getAvatar());
                    replyComment.setAt(addCommentResult.getAt());
                    // Requires each loaded comment to carry a non-null reply list.
                    contentComment2.getReplyList().add(0, replyComment);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // 主评论
            contentComment.setReplyList(new ArrayList<>());
            contentComment.setAt(addCommentResult.getAt());
            // Both branches put the new comment first; on an empty list, add and add(0, …) give
            // the same result.
            if (mContentComments.size() <= 0) {
                mContentComments.add(contentComment);
                adapter.notifyDataSetChanged();
            } else {
                mContentComments.add(0, contentComment);
                adapter.notifyDataSetChanged();
            }
            // 评论数加一
            commentNum++;
            topCommentNumTv.setText(commentNum + "");
        }
    }

    /**
     * 刷新完成
     */
    private void finishLoad() {
        // Ends the load-more footer animation after a page that brought data.
        refreshLayout.closeHeaderOrFooter();
    }

    /**
     * 删除评论成功
     */
    protected void delSuccess() {
        // Removes the comment picked at confirm time, matched by equals. The count drops by one on
        // every call.
        mContentComments.remove(delComment);
        adapter.notifyDataSetChanged();
        commentNum--;
        topCommentNumTv.setText(commentNum + "");
        // Clears the pending delete so the next delete starts from scratch.
        delComment = null;
        delPosition = -1;
    }

    /**
     * 将评论数据设置到View
     *
     * @param contentComments
     */
    protected void setContentToView(List<ContentComment> contentComments) {
        // Adopts the parsed list as the adapter's backing list. A null list would throw at the
        // size() check.
        this.mContentComments = contentComments;
        currentPage = 1;
        if (mContentComments.size() > 0) {
            // Both branches build a fresh adapter. That drops listeners set on the previous one,
            // which is why addListener runs again below.
            adapter = new ContentCommentListAdapter(activity, mContentComments);
            commentLv.setAdapter(adapter);
        } else {
            mContentComments = new ArrayList<>();
            adapter = new ContentCommentListAdapter(activity, mContentComments);
            commentLv.setAdapter(adapter);

        }
        // The header keeps the count passed in, raised to at least the number of comments on
        // this first page.
        commentNum = Math.max(commentNum, mContentComments.size());
        topCommentNumTv.setText(commentNum + "");
        // Reinstalls the load-more listener and the per-row option listener on the new adapter.
        addListener();
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        // Asks for the page after currentPage. For example, after the first page it requests "2",
        // and the reply's "page" then updates currentPage.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("wid", detailId);
                requestParams.put("page", (currentPage + 1) + "");
                OKHttpUtils okHttpUtils = new OKHttpUtils(
                        1 == openType ? "comment/list"
                                : "comment/list-img-text",
                        LOADMORECOMMENT, requestParams);
                okHttpUtils.postRequest(mHandler);
            }
        });
        adapter.setCommentOptionClickListener(new ContentCommentListAdapter.CommentOptionClickListener() {

            @Override
            public void reply(int position) {
                // Opens the edit dialog in reply mode for the tapped row's comment.
                ContentComment contentComment = (ContentComment) adapter.getItem(position);
                showAddCommentDialog(contentComment);
            }

            @Override
            public void del(int position) {
                // Records the row, then creates the confirmation dialog on the first delete and
                // reuses it afterwards. Because the confirm handler reads delPosition when
                // clicked, a reused dialog deletes the row tapped most recently.
                delPosition = position;
                if (commentDelDialog == null) {
                    commentDelDialog = new MyAlertDialog(activity,
                            "是否删除该评论？",
                            new MyAlertDialog.MyAlertDialogListener() {

                                @Override
                                public void confirmOnClick() {
                                    Map<String, String> requestParams = new HashMap<>();
                                    // The comment is looked up at confirm time from the current
                                    // list and delPosition.
                                    delComment = mContentComments.get(delPosition);
                                    requestParams.put("id", delComment.getId());
                                    OKHttpUtils okHttpUtils = new OKHttpUtils(
                                            "comment/del", DELCOMMENT,
                                            requestParams);
                                    // The reply carries the DELCOMMENT tag and leads to
                                    // delSuccess.
                                    okHttpUtils.postRequest(mHandler);

                                }

                                @Override
                                public void cancelOnClick() {

                                }
                            }).showInstance();
                } else {
                    commentDelDialog.show();
                }
            }

            @Override
            public void nameToId(String nickName) {
                // Tapping a nickname in a row sends a lookup request for that name.
                nickNameToUserId(nickName);
            }

        });
    }

    /**
     * Creates the progress dialog once for this activity and returns the same instance afterwards.
     */
    private MyProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(activity);
        }
        return progressDialog;
    }

    public void showProgressDialog() {

        // Shows the dialog only if it is not already showing, so repeated calls do not stack.
        if (!getProgressDialog().isShowing()) {
            getProgressDialog().show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 获取屏幕宽度
     **/
    public static int getScreenWidth(Context context) {
        // Width in pixels from the application context's current display metrics.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     **/
    public static int getScreenHeight(Context context) {
        // Height in pixels, used to size the comment sheet at 60%.
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Single-method callback type accepted by both BottomDialog overloads.
     */
    public interface PopupCallback {
        void confirmBack(String pwd);
    }
}
