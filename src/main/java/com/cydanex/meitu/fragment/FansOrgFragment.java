/*
 * Shows a pageable list of users for the uid passed to newInstance, loaded from user/fans-org.
 * Pull-to-refresh and the first load request page 1, and the reply replaces the whole list and
 * adapter. Load-more requests currentPage + 1 and appends to that same list. Replies reach
 * MyHandler, which closes whichever refresh or load-more indicator is running when a request
 * fails.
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

public class FansOrgFragment extends Fragment {
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final String UID = "uid";
    private ListView orgLv;
    private String uid;
    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private List<User> mOrgList;
    private SearchOrgAdapter adapter;
    private int currentPage = 1;
    private MyHandler mHandler;

    /**
     * The uid travels in the arguments Bundle; onCreateView reads it back, so the fragment has to
     * be made through this method.
     */
    public static FansOrgFragment newInstance(String uid) {
        FansOrgFragment fragment = new FansOrgFragment();
        Bundle args = new Bundle();
        args.putString(UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans_child, container, false);
        // getArguments is dereferenced directly, so a fragment built without newInstance has no
        // Bundle to read here.
        uid = getArguments().getString(UID);
        initViews(view);
        // The handler is created before loadSearchData posts its request, and the refresh
        // listeners only fire later.
        mHandler = new MyHandler(this);
        loadSearchData();
        return view;
    }

    protected void initViews(View view) {
        emptyLayout = view.findViewById(R.id.layout_empty);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        orgLv = view.findViewById(R.id.lv_fans);
        adapter = new SearchOrgAdapter(getActivity(), mOrgList);
        orgLv.setAdapter(adapter);
        orgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mOrgList, the same list object given to the adapter in
                // setDataList, and addUser appends to it, so rows and entries stay aligned.
                MyHomePageActivity.show(getActivity(), mOrgList.get(position).getUid());
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSearchData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }


    protected void loadSearchData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("id", uid);
        OKHttpUtils http = new OKHttpUtils("user/fans-org", LOADDATA, params);
        http.postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + (currentPage + 1));
        params.put("id", uid);
        OKHttpUtils http = new OKHttpUtils("user/fans-org", LOADMORE, params);
        http.postRequest(mHandler);
    }

    /**
     * Replaces the list and rebuilds the adapter, resets currentPage to 1, and closes a running
     * pull-to-refresh.
     */
    protected void setDataList(List<User> books) {
        mOrgList = books;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (mOrgList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter = new SearchOrgAdapter(getActivity(), mOrgList);
            orgLv.setAdapter(adapter);
            // A first page below 5 entries is taken as the last: 3 users disable load-more, while
            // 5 or more re-enable it.
            if (mOrgList.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // An empty result hides the refresh layout and shows the empty view in its place.
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the list shown by the adapter; a null or empty page ends load-more with no more
     * data.
     */
    protected void addUser(List<User> list) {
        if (list != null && list.size() > 0) {
            mOrgList.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Closes whichever indicator matches the layout's current state; in any other state it does
     * nothing.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Refreshing:
                refreshLayout.finishRefresh();
                break;
            case Loading:
                refreshLayout.finishLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * A static handler with a weak reference, so a reply after the fragment is collected is
     * dropped rather than keeping it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<FansOrgFragment> mFragment;

        private MyHandler(FansOrgFragment mFragment) {
            this.mFragment = new WeakReference<>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FansOrgFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // A non-String payload or a decode or parse error closes any running refresh.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> params = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<User> mOrgList = GsonUtil.fromJson(params.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(mOrgList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        fragment.finishLoad();
                    }
                    break;
                case LOADMORE:
                    BaseObject data = (BaseObject) msg.obj;
                    if (data.getData() instanceof String) {
                        try {
                            String data1 = RSAUtil.segDecode((String) data.getData());
                            Map<String, Object> params1 = GsonUtil.fromJson(data1, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<User> mOrgs = GsonUtil.fromJson(params1.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // The page is cast to Double, the type Gson gives JSON numbers in a
                            // Map; a page that is not a number fails the cast and goes to the
                            // catch.
                            fragment.currentPage = ((Double) params1.get("page")).intValue();
                            MyLog.e("page", "" + fragment.currentPage);
                            fragment.addUser(mOrgs);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        fragment.addUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
