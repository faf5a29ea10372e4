/*
 * Shows a paged list of talent users for the uid passed in the arguments, with pull-to-refresh and
 * load-more. onCreateView stores the uid, builds the views and the handler, then requests page 1.
 * Refreshing calls loadData, and load-more calls loadMore for the page after currentPage; both
 * post to the same endpoint with different message codes. MyHandler decodes the string payload and
 * parses its "list" into users, which go to setDataList for a first page or to addUser for a
 * following page. currentPage and mPeopleList are shared by the request methods and the handler.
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
import com.cydanex.meitu.adpater.SearchPeopleAdapter;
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

public class FriendPeopleFragment extends Fragment{

    private static final String UID = "uid";

    /**
     * Codes that tag each request and select the matching branch in MyHandler.handleMessage; they
     * must stay distinct from each other and from -1, the error code.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;

    private MyHandler mHandler;
    private SearchPeopleAdapter adapter;
    private String uid;

    /**
     * Page number last returned by the server; it is reset to 1 on a first-page load and updated
     * from the response's "page" field after a load-more.
     */
    private int currentPage = 1;

    /**
     * Rows shown in the list; setDataList swaps in a new list, addUser grows the current one, and
     * the click listener reads from it by position.
     */
    private List<User> mPeopleList;


    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView peopleLv;

    /**
     * The uid is saved in the arguments under UID so it is kept across fragment recreation and
     * read again in onCreateView.
     */
    public static FriendPeopleFragment newInstance(String uid) {
        FriendPeopleFragment fragment = new FriendPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_friend_child, container, false);
        Bundle bundle = getArguments();
        // getArguments is used unchecked, so this fragment is meant to be created through
        // newInstance.
        uid = bundle.getString(UID);
        initViews(myView);
        // mHandler has to exist before loadData posts its request, since the response is sent to
        // it.
        mHandler = new MyHandler(this);
        loadData();
        return myView;
    }

    protected void initViews(View myView) {
        emptyLayout = myView.findViewById(R.id.layout_empty);
        refreshLayout = myView.findViewById(R.id.layout_refresh);
        peopleLv = myView.findViewById(R.id.lv_friends);
        // This adapter is set up before the first response has assigned mPeopleList; setDataList
        // replaces it once data arrives.
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter( adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Uses the clicked position as an index into mPeopleList to open that user's home
                // page.
                MyHomePageActivity.show(getActivity(), mPeopleList.get(position).getUid());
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
     * Fetches page 1 for the initial display and for every pull-to-refresh; the LOADDATA branch
     * then passes the users to setDataList.
     */
    protected void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("id", uid);
        OKHttpUtils okHttpUtils = new OKHttpUtils("user/follow-talent", LOADDATA, params);
        okHttpUtils.postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Asks for one page past currentPage, e.g. "3" when currentPage is 2.
        params.put("page", (currentPage + 1) + "");
        params.put("id", uid);
        OKHttpUtils okHttpUtils = new OKHttpUtils("user/follow-talent", LOADMORE, params);
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Installs a fresh first page with a new adapter, which discards anything appended by earlier
     * load-more calls.
     */
    protected void setDataList(List<User> peopleList) {
        mPeopleList = peopleList;
        currentPage = 1;
        // The first load runs without a refresh gesture, so the refresh is finished only while the
        // layout reports Refreshing.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (mPeopleList.size() > 0) {
            adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
            peopleLv.setAdapter( adapter);
            // Fewer than 5 users on the first page disables load-more, e.g. 4 results; 5 or more
            // re-enable it after a previous no-more-data state.
            if (peopleList.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // An empty first page swaps the list for the empty view.
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a load-more batch to the end of the current list and notifies the adapter so the new
     * rows appear below the existing ones.
     */
    protected void addUser(List<User> peopleList) {
        if (peopleList != null && peopleList.size() > 0) {
            mPeopleList.addAll(peopleList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            // A null or empty batch marks the end of the data and stops the load-more footer.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Finishes the refresh or the load-more that is in progress and leaves other states untouched.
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
     * The fragment is referenced weakly so a response arriving after the fragment is gone is
     * ignored instead of keeping the fragment alive.
     */
    private static class MyHandler extends Handler {

        WeakReference<FriendPeopleFragment> mFragment;

        private MyHandler(FriendPeopleFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendPeopleFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // Shows the error text only when there is some, then stops the active spinner.
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Non-string payloads are not decoded and leave the screen unchanged.
                    if (baseObject.getData() instanceof String) {
                        try {
                            // The payload is decoded by segDecode into JSON, parsed into a map,
                            // and its "list" value is converted into User objects.
                            Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<User> peopleList = (List<User>) GsonUtil.fromJson(result.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(peopleList);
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
                            List<User> peopleList = (List<User>) GsonUtil.fromJson(result.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // The response's "page" string becomes currentPage, e.g. "3" leads the
                            // next request to ask for "4". A parse failure here jumps to the catch
                            // before anything is appended.
                            fragment.currentPage = Integer.parseInt((String) result.get("page"));
                            MyLog.e("page", fragment.currentPage + "");
                            fragment.addUser(peopleList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // A non-string load-more payload is handled as an empty batch, which stops
                        // further paging.
                        fragment.addUser(null);
                    }
                    break;
            }
        }
    }
}
