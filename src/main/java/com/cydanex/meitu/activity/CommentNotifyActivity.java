package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CommentExpandableListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Comment;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the newest comments and then the paged comment inbox in one expandable list. The newest
 * comments are requested first, and the inbox only after they arrive.
 */
public class CommentNotifyActivity extends BaseActivity {

    ExpandableListView notifyLv;
    SmartRefreshLayout refreshLayout;
    MyHandler mHandler;
    /**
     * Handler codes for each request; -1 carries an error text.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADNEW = 1002;

    View noNotiView;
    CommentExpandableListAdapter adapter;
    List<Comment> mCommentList;
    /**
     * Last inbox page loaded. setDataList resets it to 1, and a load-more reply replaces it with
     * the page the reply names.
     */
    int currentPage = 1;
    /**
     * Set before the inbox is requested, so the adapter always gets it. If decoding the
     * newest-comments reply throws, the inbox is never requested.
     */
    List<Comment> newCommentList;

    public static void show(Context context) {
        Intent intent = new Intent(context, CommentNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fans);
        mHandler = new MyHandler(this);
        setTitle("评论");

        initViews();
        // Only the newest list is requested here; setNewComments chains the inbox request.
        loadNewComment();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        notifyLv = findViewById(R.id.expand_lv);
        noNotiView = findViewById(R.id.layout_no_noti);
        notifyLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes group clicks so groups cannot be collapsed.
                return true;
            }
        });

        notifyLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // When newest comments exist, group 0 holds them; every other group is read from
                // the inbox list by childPosition.
                if (newCommentList.size() > 0 && groupPosition == 0) {
                    // 最新评论选中
                    ContentActivity.show(CommentNotifyActivity.this, newCommentList.get(childPosition).getWorks_id(), Integer.parseInt(newCommentList.get(childPosition).getWtype()));
                } else {
                    ContentActivity.show(CommentNotifyActivity.this,  mCommentList.get(childPosition).getWorks_id(), Integer.parseInt(mCommentList.get(childPosition).getWtype()));
                }
                return false;
            }
        });
        // No pull-to-refresh; only paging at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    public void loadNewComment() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("comment/inbox-new", LOADNEW);
        okHttpUtils.postRequest(mHandler);
    }

    public void loadCommentData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        OKHttpUtils okHttpUtils = new OKHttpUtils("comment/inbox", LOADDATA, params);
        okHttpUtils.postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Requests one page past the last one loaded, e.g. "2" after the first page.
        params.put("page", (currentPage + 1) + "");
        OKHttpUtils okHttpUtils = new OKHttpUtils("comment/inbox", LOADMORE, params);
        okHttpUtils.postRequest(mHandler);
    }

    protected void setNewComments(List<Comment> commentList) {
        newCommentList = commentList;
        loadCommentData();
    }

    /**
     * Replaces the inbox with a first page and rebuilds the adapter; total is passed through as
     * text.
     */
    protected void setDataList(List<Comment> commentList, String total) {
        mCommentList = commentList;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }

        // The empty view depends only on the inbox, so newest comments alone are not shown.
        if (commentList.size() > 0) {
            noNotiView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            adapter = new CommentExpandableListAdapter(this, newCommentList, mCommentList, total);
            notifyLv.setAdapter(adapter);
            // A first page of fewer than 5 items is taken to mean there are no more pages, e.g. 3
            // items turns paging off.
            if (commentList.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }

            // Every group is expanded, because group clicks are consumed and could not open them.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                notifyLv.expandGroup(i);
            }
        } else {
            noNotiView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a page; null or empty ends paging. Needs the adapter from a non-empty setDataList.
     */
    protected void addComment(List<Comment> commentList) {
        if (commentList != null && commentList.size() > 0) {
            mCommentList.addAll(commentList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

    }

    /**
     * Holds the activity weakly and drops replies once it is gone.
     */
    private class MyHandler extends Handler {
        WeakReference<CommentNotifyActivity> mActivity;

        private MyHandler(CommentNotifyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentNotifyActivity activity = mActivity.get();
            // 页面已销毁时不再处理
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOADDATA:
                    BaseObject commentBaseObject = (BaseObject) msg.obj;
                    // Any data that is not an encoded string counts as an empty inbox.
                    if (commentBaseObject.getData() instanceof String) {
                        try {
                            String reslut = RSAUtil.segDecode((String) commentBaseObject.getData());
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(reslut, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<Comment> commentList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                            activity.setDataList(commentList, modelMap.get("count").toString());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.setDataList(new ArrayList<Comment>(), "0");
                        }
                    } else {
                        activity.setDataList(new ArrayList<Comment>(), "0");
                    }
                    break;

                case LOADNEW:
                    BaseObject newBaseObject = (BaseObject) msg.obj;
                    if (newBaseObject.getData() instanceof String) {
                        try {
                            String reslut = RSAUtil.segDecode((String) newBaseObject.getData());
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(reslut, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<Comment> commentList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                            activity.setNewComments(commentList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.setNewComments(new ArrayList<Comment>());
                        }
                    } else {
                        activity.setNewComments(new ArrayList<Comment>());
                    }
                    break;
                case LOADMORE:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> modelMap = (Map<String, Object>) GsonUtil.fromJson(result, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<Comment> commentList = GsonUtil.fromJson(modelMap.get("list"), new TypeToken<ArrayList<Comment>>() {
                            }.getType());
                            // "page" must arrive as a string; otherwise the cast throws, the error
                            // is logged, the load-more is finished and no items are added.
                            activity.currentPage = Integer.parseInt((String) modelMap.get("page"));
                            activity.addComment(commentList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.finishLoad();
                        }
                    } else {
                        // Data that is not an encoded string ends paging.
                        activity.addComment(null);
                    }
                    break;
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // Closes whichever indicator is running so it does not spin after an error.
                    activity.finishLoad();
                    break;
            }
        }
    }

    /**
     * Closes only a running refresh or load-more; other states are left alone.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Refreshing:
                refreshLayout.finishRefresh();
                break;
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }
}
