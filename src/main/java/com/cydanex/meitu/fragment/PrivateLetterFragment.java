/*
 * Shows the user's private-letter conversations in a pull-to-refresh list with paged loading,
 * opening one on tap and deleting one after a confirmation on long press. Each request is posted
 * through OKHttpUtils with a request code and mHandler, and MyHandler switches on that code to
 * decode the reply, parse its "list" entry and hand the rows to setDataList, addLetter or
 * delSuccess. currentPage, mLetters and the adapter are shared between those steps: a first-page
 * load resets them, load-more appends and advances the page from the reply, and a confirmed delete
 * removes one row. Failure messages close whichever refresh indicator is active.
 */
package com.cydanex.meitu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.PrivateLetterActivity;
import com.cydanex.meitu.adpater.PrivateLetterListAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.PrivateLetterListModel;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateLetterFragment extends Fragment {

    /**
     * Request codes passed to OKHttpUtils and matched again in MyHandler.handleMessage, where -1
     * is handled as the failure case.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int DELLETTER = 1002;
    /**
     * Rows behind the adapter; replaced by each first-page load and extended in place by
     * load-more, so the adapter and the click listeners read the same list.
     */
    List<PrivateLetterListModel> mLetters;
    /**
     * Last page loaded; loadMore asks for currentPage + 1.
     */
    int currentPage = 1;
    SmartRefreshLayout refreshLayout;
    ListView privateLetterLv;
    PrivateLetterListAdapter adapter;
    MyHandler mHandler;
    View noNotiView;
    /**
     * Built on the first long press and shown again on later ones, so its listener is created
     * once.
     */
    Dialog delDialog;
    /**
     * Row picked by the latest long press. It is read when deletion is confirmed and reset to -1
     * when the server reply arrives.
     */
    int delPosition = -1;
    /**
     * Conversation whose deletion was confirmed, removed from mLetters when the reply arrives.
     */
    PrivateLetterListModel delLetter;


    /**
     * Holds the fragment weakly and reads it back for each message before acting on the reply.
     */
    private class MyHandler extends Handler {

        WeakReference<PrivateLetterFragment> mFragment;

        private MyHandler(PrivateLetterFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivateLetterFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADDATA:
                    // First-page reply: string data is decoded, parsed into a map and its "list"
                    // entry turned into rows; any other data shows the empty view.
                    BaseObject model = (BaseObject) msg.obj;
                    if (model.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) model.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<PrivateLetterListModel> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<PrivateLetterListModel>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            // A decode or parse failure is logged and the active indicator is
                            // closed.
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        fragment.setDataList(new ArrayList<>());
                    }
                    break;
                case LOADMORE:
                    model = (BaseObject) msg.obj;
                    if (model.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) model.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<PrivateLetterListModel> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<PrivateLetterListModel>>() {
                            }.getType());
                            // The page comes from the reply, not the request, so the next loadMore
                            // asks for the page after the one the server names, e.g. a reply with
                            // page "2" makes the next request page 3.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addLetter(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // Non-string data counts as no further rows and ends load-more with no
                        // more data.
                        fragment.addLetter(null);
                    }
                    break;
                case DELLETTER:
                    // The reply body is not inspected; reaching this case is taken as a completed
                    // delete.
                    fragment.delSuccess();
                    break;
                // Failure case: a non-empty msg.obj is shown as a toast.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // 1000 is the same value as LOADDATA, so only then is the list replaced by an
                    // empty one, which shows the empty view; other failures keep the current rows.
                    if (msg.arg1 == 1000) {
                        fragment.setDataList(new ArrayList<>());
                    }
                    fragment.finishLoad();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_child, container, false);
        // The handler must exist before loadPrivateLetterData and the listener callbacks post
        // requests to it.
        mHandler = new MyHandler(this);
        initViews(view);
        addListener();
        loadPrivateLetterData();
        return view;
    }

    protected void initViews(View view) {
        privateLetterLv = view.findViewById(R.id.lv_notify);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        noNotiView = view.findViewById(R.id.layout_no_noti);
    }

    protected void addListener() {
        privateLetterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrivateLetterListModel model = mLetters.get(position);
                // Clears the unread mark locally and redraws before opening the conversation, so
                // the row already looks read on return without a reload.
                if ("1".equals(model.getIsNew())) {
                    model.setIsNew("0");
                    adapter.notifyDataSetChanged();
                }
                // The row is handed to the next screen as a JSON string.
                PrivateLetterActivity.show(getActivity(), GsonUtil.toJson(model));
            }
        });

        privateLetterLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the dialog and its listener are built once;
                // confirmOnClick reads the position of the latest long press, not the first one.
                delPosition = position;
                if (delDialog == null) {
                    delDialog = new MyAlertDialog(getActivity(), "确认删除该会话？", new MyAlertDialog.MyAlertDialogListener() {
                        @Override
                        public void confirmOnClick() {
                            Map<String, String> map = new HashMap<>();
                            // The model is captured at confirm time so delSuccess removes this
                            // object even if positions shift before the reply.
                            delLetter = mLetters.get(delPosition);
                            map.put("touid", delLetter.getForUid());
                            new OKHttpUtils("pm/del", DELLETTER, map)
                                    .postRequest(mHandler);
                        }

                        @Override
                        public void cancelOnClick() {

                        }
                    }).showInstance();
                } else {
                    delDialog.show();
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadPrivateLetterData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    /**
     * Always asks for page 1; the reply goes through setDataList, which resets currentPage.
     */
    void loadPrivateLetterData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        new OKHttpUtils("pm/list", LOADDATA, map)
                .postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        // Addition runs before concatenation here, e.g. currentPage 1 gives "2".
        map.put("page", currentPage + 1 + "");
        new OKHttpUtils("pm/list", LOADMORE, map)
                .postRequest(mHandler);
    }

    /**
     * Replaces the whole list and adapter. Fewer than 5 rows marks the footer as having no more
     * data, e.g. 3 rows disable load-more while 5 or more re-enable it; a null or empty list hides
     * the list and shows noNotiView.
     */
    protected void setDataList(List<PrivateLetterListModel> list) {
        mLetters = list;
        currentPage = 1;
        // finishRefresh runs only while a pull is in progress, since this method also serves the
        // initial load and the failure path.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (list != null && list.size() > 0) {
            noNotiView.setVisibility(View.GONE);
            privateLetterLv.setVisibility(View.VISIBLE);
            adapter = new PrivateLetterListAdapter(getActivity(), mLetters);
            privateLetterLv.setAdapter(adapter);
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            noNotiView.setVisibility(View.VISIBLE);
            privateLetterLv.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a load-more page through the existing adapter; a null or empty page ends load-more
     * with no more data.
     */
    protected void addLetter(List<PrivateLetterListModel> list) {
        if (list != null && list.size() > 0) {
            mLetters.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Closes the refresh header or the load-more footer, whichever is active; in any other state
     * nothing happens.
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

    /**
     * Drops the confirmed row once the server has answered the delete.
     */
    protected void delSuccess() {
        // remove returns false when mLetters no longer holds delLetter, and the adapter is then
        // not notified; both fields are cleared either way so the next long press starts fresh.
        if (mLetters.remove(delLetter)) {
            adapter.notifyDataSetChanged();
        }
        delLetter = null;
        delPosition = -1;
    }
}
