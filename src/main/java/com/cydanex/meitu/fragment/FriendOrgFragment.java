/*
 * Shows a paged list of organisation users for the uid passed in the arguments, with
 * pull-to-refresh and load-more. onCreateView reads the uid, wires the views and handler, then
 * requests page 1. Pull-to-refresh calls loadData again, and load-more calls loadMore with
 * currentPage + 1; both post to the same endpoint, each with its own message code. MyHandler
 * decodes the string payload, parses its "list" into users, and either replaces the list through
 * setDataList or appends to it through addUser. currentPage and mOrgList are shared between the
 * request methods and the handler, and an error message or a failed parse only stops whichever
 * spinner is running.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.SearchOrgAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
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

public class FriendOrgFragment extends Fragment{

    private static final String UID = "uid";

    /**
     * Message codes given to OKHttpUtils and matched in MyHandler.handleMessage to tell a
     * first-page response from a next-page one; they must differ from each other and from -1,
     * which the handler treats as an error.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;

    private MyHandler mHandler;
    private SearchOrgAdapter adapter;
    private String uid;

    /**
     * Last page the server confirmed: setDataList resets it to 1, and a load-more response sets it
     * from its "page" field, so loadMore always asks for one past it.
     */
    private int currentPage = 1;

    /**
     * Backing list for the rows and the click listener; setDataList replaces the reference, while
     * addUser appends to it in place and then notifies the adapter.
     */
    private List<User> mOrgList;


    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView orgLv;

    /**
     * The uid goes into the arguments bundle under UID so it is kept when the fragment is
     * recreated and can be read back in onCreateView.
     */
    public static FriendOrgFragment newInstance(String uid) {
        FriendOrgFragment fragment = new FriendOrgFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_friend_child, container, false);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the fragment is expected to be created
        // through newInstance.
        uid = bundle.getString(UID);
        initViews(myView);
        // The handler is created before loadData because the request is posted with mHandler and
        // its response is delivered there.
        mHandler = new MyHandler(this);
        loadData();
        return myView;
    }

    protected void initViews(View myView) {
        emptyLayout = myView.findViewById(R.id.layout_empty);
        refreshLayout = myView.findViewById(R.id.layout_refresh);
        orgLv = myView.findViewById(R.id.lv_friends);
        // This first adapter is built before any response has assigned mOrgList; setDataList
        // installs a fresh adapter once page 1 arrives.
        adapter = new SearchOrgAdapter(getActivity(), mOrgList);
        orgLv.setAdapter( adapter);
        orgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position indexes mOrgList directly and opens the home page of that
                // entry's uid.
                MyHomePageActivity.show(getActivity(), mOrgList.get(position).getUid());
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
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
     * Always requests page 1, both on first display and on pull-to-refresh; the response goes to
     * the LOADDATA branch, which ends in setDataList.
     */
    protected void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("id", uid);
        OKHttpUtils okHttpUtils = new OKHttpUtils("user/follow-org", LOADDATA, params);
        okHttpUtils.postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Requests the page after currentPage, e.g. currentPage 1 sends "2"; currentPage only
        // advances when the response's own page number is parsed.
        params.put("page", (currentPage + 1) + "");
        params.put("id", uid);
        OKHttpUtils okHttpUtils = new OKHttpUtils("user/follow-org", LOADMORE, params);
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Replaces the whole list with a fresh first page and rebinds a new adapter to it, so rows
     * from earlier load-more calls are dropped.
     */
    protected void setDataList(List<User> orgList) {
        mOrgList = orgList;
        currentPage = 1;
        // On the first load no refresh gesture is running, so the refresh is finished only when
        // the layout is actually in the Refreshing state.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (mOrgList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter = new SearchOrgAdapter(getActivity(), mOrgList);
            orgLv.setAdapter( adapter);
            // A first page of fewer than 5 entries counts as the last page: 3 results disable
            // load-more, while 5 or more clear an earlier no-more-data state.
            if (orgList.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // An empty result hides the list and shows the empty view instead.
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a load-more batch to the current list and refreshes the rows in place, keeping the
     * scroll position.
     */
    protected void addUser(List<User> orgList) {
        if (orgList != null && orgList.size() > 0) {
            mOrgList.addAll(orgList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            // A null or empty batch ends paging, and the footer then reports that no more data is
            // available.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Stops whichever spinner is active; any other state is left as it is.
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
     * Holds the fragment only weakly, so a pending response does not keep a destroyed fragment
     * alive; once the reference is cleared, messages are dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<FriendOrgFragment> mFragment;

        private MyHandler(FriendOrgFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendOrgFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // The error text is shown only when it is non-empty; the spinner is stopped
                    // either way.
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a string payload is decoded; for any other payload this branch changes
                    // nothing.
                    if (baseObject.getData() instanceof String) {
                        try {
                            // segDecode turns the payload into JSON text that is parsed into a
                            // map, and its "list" entry is then converted again into User objects.
                            Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<User> orgList = (List<User>) GsonUtil.fromJson(result.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(orgList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    if (baseObject2.getData() instanceof String) {
                        try {
                            Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject2.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<User> orgList = (List<User>) GsonUtil.fromJson(result.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // The server's "page" value is read as a string; for example "2" makes
                            // the next loadMore request "3". It is parsed before addUser, so a bad
                            // value skips the append.
                            fragment.currentPage = Integer.parseInt((String) result.get("page"));
                            MyLog.e("page", fragment.currentPage + "");
                            fragment.addUser(orgList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // A load-more response that is not a string is treated as an empty batch
                        // and ends paging.
                        fragment.addUser(null);
                    }
                    break;
            }
        }
    }
}
