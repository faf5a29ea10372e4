/*
 * Shows mentions of the user in an expandable list: a group of new mentions above a paged group of
 * older ones. Startup chains two requests. The at/comment-new reply is stored by setNewData, which
 * then asks for page 1 of at/comment, so the adapter built in setDataList gets both lists.
 * MyHandler handles every reply on the UI thread. It decodes the payload with RSAUtil.segDecode,
 * parses it with GsonUtil and passes the list to the activity. Pull-to-refresh is off, so the list
 * only grows through load-more pages appended by addMessageModel.
 */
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
import com.cydanex.meitu.adpater.AtMeNotifyListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AtMessageModel;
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

public class AtMeNotifyActivity extends BaseActivity {

    /**
     * These message codes tag each request so MyHandler can tell the replies apart. The handler
     * treats code -1 as a failure whose obj is an error string.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADNEW = 1002;

    MyHandler mHandler;

    AtMeNotifyListAdapter adapter;

    SmartRefreshLayout refreshLayout;
    ExpandableListView notifyLv;

    View noNotiView;

    /**
     * newDatas holds the at/comment-new list, which owns group 0 while it has items. messageDatas
     * holds the at/comment pages and grows with each load-more.
     */
    List<AtMessageModel> newDatas;
    List<AtMessageModel> messageDatas;

    /**
     * Last page of at/comment that has been merged in. setDataList resets it to 1, and each
     * load-more reply overwrites it from its page field.
     */
    int currentPage = 1;

    public static void show(Context context) {
        Intent intent = new Intent(context, AtMeNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fans);
        mHandler = new MyHandler(this);
        setTitle("@我");
        initViews();
        loadNewData();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        notifyLv = findViewById(R.id.expand_lv);
        noNotiView = findViewById(R.id.layout_no_noti);

        // Only load-more is enabled; onLoadMore asks for the next page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // Returning true consumes group clicks, so the groups expanded in setDataList cannot be
        // collapsed.
        notifyLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        });

        notifyLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // A child of group 0 comes from newDatas only while that list has items; otherwise
                // the tap maps to messageDatas. wtype must hold a decimal integer string, or
                // parseInt throws.
                if (newDatas.size() > 0 && groupPosition == 0) {
                    ContentActivity.show(AtMeNotifyActivity.this, newDatas.get(childPosition).getWid(), Integer.parseInt(newDatas.get(childPosition).getWtype()));
                } else {
                    ContentActivity.show(AtMeNotifyActivity.this, messageDatas.get(childPosition).getWid(), Integer.parseInt(messageDatas.get(childPosition).getWtype()));
                }

                return false;
            }
        });
    }

    /**
     * Must complete before setDataList runs, because the adapter and the child-click listener both
     * read newDatas.
     */
    public void loadNewData() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("at/comment-new", LOADNEW);
        okHttpUtils.postRequest(mHandler);
    }


    /**
     * Always asks for page 1, so its reply replaces the older list rather than extending it.
     */
    public void loadMessageData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        OKHttpUtils okHttpUtils = new OKHttpUtils("at/comment", LOADDATA, map);
        okHttpUtils.postRequest(mHandler);
    }


    /**
     * Asks for the page after currentPage, e.g. 2 while page 1 is shown. currentPage only moves
     * when a reply arrives, so a failed request asks for the same page next time.
     */
    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("page", (currentPage + 1) + "");
        OKHttpUtils okHttpUtils = new OKHttpUtils("at/comment", LOADMORE, map);
        okHttpUtils.postRequest(mHandler);
    }

    protected void setNewData(List<AtMessageModel> newDatas) {
        this.newDatas = newDatas;
        loadMessageData();
    }

    /**
     * Builds a new adapter from both lists and the count text, then expands every group. A first
     * page with fewer than five items, say three, sets no-more-data so the footer stops loading.
     * Five or more re-enables it. An empty list shows the placeholder view instead of the list.
     */
    protected void setDataList(List<AtMessageModel> messageDatas, String count) {
        this.messageDatas = messageDatas;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (messageDatas.size() > 0) {
            noNotiView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter = new AtMeNotifyListAdapter(this, newDatas, this.messageDatas, count);
            notifyLv.setAdapter(adapter);
            if (messageDatas.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                notifyLv.expandGroup(i);
            }
        } else {
            noNotiView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one load-more page and redraws. A null or empty page ends paging with the
     * no-more-data footer.
     */
    protected void addMessageModel(List<AtMessageModel> messageModels) {
        if (messageModels != null && messageModels.size() > 0) {
            messageDatas.addAll(messageModels);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Created in onCreate, it runs on the UI thread. The weak reference lets the activity be
     * collected while a request is pending.
     */
    private class MyHandler extends Handler {
        WeakReference<AtMeNotifyActivity> mActivity;

        private MyHandler(AtMeNotifyActivity activity) {
            mActivity = new WeakReference<AtMeNotifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AtMeNotifyActivity activity = mActivity.get();

            BaseObject baseObject;
            switch (msg.what) {
                case -1:
                    // The error text is optional. Either way, the running refresh or load-more
                    // indicator is closed.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    activity.finishLoad();
                    break;
                case LOADDATA:
                    baseObject = (BaseObject) msg.obj;
                    // Expects an encrypted string holding a JSON object with list and count. Any
                    // other data type counts as no mentions and shows the empty view. A decode or
                    // parse failure is only logged.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = (String) baseObject.getData();
                            data = RSAUtil.segDecode(data);
                            Map<String, Object> map = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<AtMessageModel> messageModels = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<AtMessageModel>>() {
                            }.getType());

                            activity.setDataList(messageModels, map.get("count").toString());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }

                    } else {
                        List<AtMessageModel> messageModels = new ArrayList<>();
                        activity.setDataList(messageModels, "0");
                    }
                    break;
                case LOADMORE:
                    baseObject = (BaseObject) msg.obj;
                    // The page field must arrive as a JSON string, since it is cast to String
                    // before parsing. On failure the footer is closed so load-more can be tried
                    // again. A non-string payload ends paging.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = (String) baseObject.getData();
                            data = RSAUtil.segDecode(data);
                            Map<String, Object> map = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<AtMessageModel> messageModels = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<AtMessageModel>>() {
                            }.getType());
                            activity.currentPage = Integer.parseInt((String) map.get("page"));
                            activity.addMessageModel(messageModels);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.finishLoad();
                        }
                    } else {
                        activity.addMessageModel(null);
                    }
                    break;
                case LOADNEW:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = (String) baseObject.getData();
                            data = RSAUtil.segDecode(data);
                            Map<String, Object> map = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<AtMessageModel> messageModels = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<AtMessageModel>>() {
                            }.getType());
                            activity.setNewData(messageModels);
                        } catch (Exception e) {
                            // On failure an empty new list still leads to the request for older
                            // mentions.
                            MyLog.e("解密失败", e.getMessage());
                            activity.setNewData(new ArrayList<AtMessageModel>());
                        }
                    } else {
                        activity.setNewData(new ArrayList<AtMessageModel>());
                    }
                    break;
            }
        }
    }

    /**
     * Closes whichever indicator is running; any other state is left as is.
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
