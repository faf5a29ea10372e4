/*
 * Lists items waiting for evaluation from "evaluate-note/get-wait" and also receives the replies
 * for several comment-related requests. onCreateView creates the handler, sets up a vertical
 * RecyclerView with spacing and requests page 1. The decoded CommentList rebuilds the adapter and
 * writes the item count into tab 0 of the hosting InviteCommentActivity. The adapter is given
 * mHandler and this fragment. Replies for comment loading, adding, deleting and tags are decoded
 * and passed as raw JSON strings to requestCallback, set through initRequestCallback, and are
 * dropped while none is set. An activity result with request code 1000 forwards the picked "name"
 * to requestCallback.atNickName.
 */
package com.cydanex.meitu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.CommentAdapter;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AtUserId;
import com.cydanex.meitu.model.CommentList;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.DiscvoerEssaySpacingItemDecoration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentCullingFragment extends BaseFragment {
    /**
     * Message codes that the handler switches on; each request passes its code, and the reply
     * comes back as msg.what.
     */
    private static final int LOADMAINDATA = 1000;
    private CommentAdapter commentAdapter;
    private List<CommentList.ListALl> commentListList;
    private static final int LOADMORE = 1001;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int ADDCOMMENT = 1006;
    private static final int DELCOMMENT = 1007;
    private static final int NICKNAMETOID = 1008;
    private static final int LOADMORECOMMENT = 1003;
    private static final int COMMENTMODELTAG = 4000;
    private static final int LOADHIDE = 1009;
    MyHandler mHandler;
    RecyclerView recyclerView;
    RequestCallback requestCallback;
    /**
     * Host whose tab labels are updated after a load; set by the one-argument constructor or
     * recovered in onCreate.
     */
    InviteCommentActivity inviteCommentActivity;

    /**
     * Stores the host directly; the no-argument constructor is the one Fragment recreation uses,
     * which is why onCreate can fill the field later.
     */
    public CommentCullingFragment(InviteCommentActivity inviteCommentActivity) {
        this.inviteCommentActivity = inviteCommentActivity;
    }

    public CommentCullingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills the host when it is still unset and the attached activity is an
        // InviteCommentActivity; initAdapterData calls into it after every load.
        if (inviteCommentActivity == null && getActivity() instanceof InviteCommentActivity) {
            inviteCommentActivity = (InviteCommentActivity) getActivity();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before loadMainData because the request posts its reply to this handler.
        mHandler = new MyHandler(this);
        View view = inflater.inflate(R.layout.fragment_comment_culling, container, false);
        initView(view);
        loadMainData();

        return view;
    }

    /**
     * An inner class, so it reads requestCallback straight from the enclosing fragment while using
     * the weak reference for everything else.
     */
    private class MyHandler extends Handler {

        WeakReference<CommentCullingFragment> mFragment;

        private MyHandler(CommentCullingFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentCullingFragment fragment = mFragment.get();
            switch (msg.what) {
                // Shows the server message only when it is non-empty; unlike the list loads,
                // nothing else is reset.
                case -1: {
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case LOADMAINDATA:

                    BaseObject mainObj = (BaseObject) msg.obj;

                    if (mainObj.getData() instanceof String) {
                        try {
                            String decodeJsonStr = RSAUtil.segDecode((String) mainObj.getData());
                            MyLog.Log("resultresultresult", decodeJsonStr);
                            fragment.initAdapterData(GsonUtil.fromJson(decodeJsonStr, CommentList.class));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // A later page goes through initAdapterData too, so it replaces the shown list and
                // tab count rather than appending.
                case LOADMORE:
                    BaseObject mainMoreObj = (BaseObject) msg.obj;

                    if (mainMoreObj.getData() instanceof String) {
                        try {
                            String decodeMoreJsonStr = RSAUtil.segDecode((String) mainMoreObj.getData());
                            fragment.initAdapterData(GsonUtil.fromJson(decodeMoreJsonStr, CommentList.class));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;


                // The decoded JSON is passed on unparsed; the callback owner decides its shape.
                case LOADCOMMENTDATA:
                    BaseObject commentObj = (BaseObject) msg.obj;

                    if (commentObj.getData() instanceof String) {
                        try {
                            String decodeCommentStr = RSAUtil.segDecode((String) commentObj.getData());
                            MyLog.Log("LOADCOMMENTDATA", decodeCommentStr);
                            if (requestCallback != null) {
                                requestCallback.loadCommentData(decodeCommentStr);
                            }

                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case LOADMORECOMMENT: {
                    BaseObject commentObjMore = (BaseObject) msg.obj;

                    if (commentObjMore.getData() instanceof String) {
                        try {
                            String decodeCommentStrObjMore = RSAUtil.segDecode((String) commentObjMore.getData());
                            MyLog.Log("LOADMORECOMMENT", decodeCommentStrObjMore);
                            if (requestCallback != null) {
                                requestCallback.loadMoreComment(decodeCommentStrObjMore);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                }
                case ADDCOMMENT: {
                    BaseObject addCommentObjMore = (BaseObject) msg.obj;

                    if (addCommentObjMore.getData() instanceof String) {
                        try {
                            String decodeCommentAddStr = RSAUtil.segDecode((String) addCommentObjMore.getData());
                            MyLog.Log("ADDCOMMENT", decodeCommentAddStr);
                            if (requestCallback != null) {
                                requestCallback.addCommentCall(decodeCommentAddStr);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                }
                // The reply body isn't read; a delete only signals the callback.
                case DELCOMMENT: {
                    if (requestCallback != null) {
                        requestCallback.delComment();
                    }
                    break;
                }
                // Resolves a mentioned nickname to a uid, decoded as AtUserId, and opens that
                // user's home page.
                case NICKNAMETOID: {
                    BaseObject baseObject = (BaseObject) msg.obj;

                    if (baseObject.getData() instanceof String) {
                        try {
                            String decodeJsonStr = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("ADDCOMMENT", decodeJsonStr);

                            AtUserId atUserId = GsonUtil.fromJson(decodeJsonStr, AtUserId.class);

                            MyHomePageActivity.show(fragment.getContext(), atUserId.getUid());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                }

                case COMMENTMODELTAG: {
                    BaseObject baseObjecta = (BaseObject) msg.obj;

                    if (baseObjecta.getData() instanceof String) {
                        try {
                            String decodeJsonStr = RSAUtil.segDecode((String) baseObjecta.getData());
                            MyLog.Log("COMMENTMODELTAG", decodeJsonStr);
                            if (requestCallback != null) {
                                requestCallback.commentModelTag(decodeJsonStr);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                }


                // Codes with no case, such as LOADHIDE, are ignored.
                default:
                    break;
            }
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.culling_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Spacing of 10dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new DiscvoerEssaySpacingItemDecoration(PublicTools.dip2px(getContext(), 10)));
    }


    public void loadMainData() {
        Map<String, String> params = new HashMap<>();
        // Always asks for the first page; no page counter is kept here.
        params.put("page", "1");
        OKHttpUtils okHttpUtils = new OKHttpUtils("evaluate-note/get-wait", LOADMAINDATA, params);
        okHttpUtils.postRequest(mHandler);
    }


    /**
     * Rebuilds the adapter on each reply, handing it mHandler and this fragment so rows can start
     * requests that report back here; the item click listener does nothing.
     */
    private void initAdapterData(CommentList commentList) {
        commentListList = commentList.getList();
        commentAdapter = new CommentAdapter(commentListList, mHandler, this);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.addListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CommentList.ListALl item) {
            }
        });

        // Tab 0 shows how many items this reply held, e.g. a list of 12 sets the label to "12".
        inviteCommentActivity.changeTabsValues(0, commentListList.size() + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 here belongs to an activity result and is separate from the
        // LOADMAINDATA message code of the same value; only a successful result with data is used.
        if (requestCode == 1000 &&
                resultCode == Activity.RESULT_OK && data != null) {
            String name = data.getStringExtra("name");
            MyLog.Log(name);

            if (requestCallback != null) {
                requestCallback.atNickName(name);
            }
        }
    }

    /**
     * Keeps its own copy of the callback, besides passing it to BaseFragment, because the handler
     * and onActivityResult read this field.
     */
    @Override
    public void initRequestCallback(RequestCallback requestCallback) {
        super.initRequestCallback(requestCallback);
        this.requestCallback = requestCallback;

    }
}
