/*
 * Lists organisations matching a search keyword, with load-more paging and a tap opening the
 * organisation's home page. setKeyWord stores the keyword and flags a reload that onResume
 * performs; loadSearchData and loadMore post the keyword and a page number with a request code,
 * and MyHandler decodes the reply's "list" entry and hands it to setDataList for the first page or
 * addUser for later ones. Pull-to-refresh is disabled, so the replies only drive the load-more
 * footer.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchOrgFragment extends Fragment {

    /**
     * Request codes posted with each search and matched in MyHandler, where -1 is handled as
     * failure.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    ListView orgLv;
    SmartRefreshLayout refreshLayout;
    List<User> mOrgList;
    MyHandler mHandler;
    SearchOrgAdapter adapter;
    LinearLayout emptyLayout;
    /**
     * Set by setKeyWord and cleared when a first page arrives, so onResume reloads only after the
     * keyword changed.
     */
    private boolean needRefresh = false;
    private String keyWord;
    /**
     * Last page loaded; loadMore requests the next one.
     */
    private int currentPage = 1;


    /**
     * Static and holding the fragment weakly; a reply that arrives after the fragment is gone or
     * detached from its activity is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<SearchOrgFragment> mFragment;

        private MyHandler(SearchOrgFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchOrgFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            List<User> list;
            BaseObject result;
            switch (msg.what) {
                // A decode or parse failure here is only logged; refresh is disabled, so no header
                // needs closing.
                case LOADDATA:
                    result = (BaseObject) msg.obj;
                    if (result.getData() instanceof String) {
                        try {
                            String userStr = RSAUtil.segDecode((String) result.getData());
                            Map<String, Object> map = GsonUtil.fromJson(userStr, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    result = (BaseObject) msg.obj;
                    if (result.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) result.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // The next loadMore asks for the page after the one the reply names,
                            // e.g. page "3" leads to a request for page 4.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addUser(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.finishLoadMore();
                        }
                    } else {
                        // Non-string data ends load-more with no more data.
                        fragment.addUser(null);
                    }
                    break;
                // Failure case: a non-empty msg.obj is shown as a toast and whichever of header or
                // footer is open gets closed.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.refreshLayout.closeHeaderOrFooter();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        // Created before loadSearchData posts to it and before onResume checks it.
        mHandler = new MyHandler(this);
        loadSearchData();

        return rootView;
    }

    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        orgLv = rootView.findViewById(R.id.lv_search);
        // Starts with mOrgList as it stands; setDataList installs a new adapter for each first
        // page.
        adapter = new SearchOrgAdapter(getActivity(), mOrgList);
        orgLv.setAdapter(adapter);
        orgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from mOrgList, which addUser extends in place, so positions match
                // the adapter.
                MyHomePageActivity.show(getActivity(), mOrgList.get(position).getUid());
            }
        });
        emptyLayout = rootView.findViewById(R.id.layout_empty);
    }


    /**
     * Resets paging and flags a reload; the request itself is left to onResume.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        needRefresh = true;
        currentPage = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null mHandler shows onCreateView has run; the reload happens only while
        // needRefresh is set.
        if (needRefresh && mHandler != null) {
            loadSearchData();
        }
    }

    protected void loadSearchData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        // keyWord is sent as setKeyWord last stored it.
        map.put("wd", keyWord);
        new OKHttpUtils("search/organization", LOADDATA, map)
                .postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        // e.g. currentPage 1 requests page "2".
        map.put("page", currentPage + 1 + "");
        map.put("wd", keyWord);
        new OKHttpUtils("search/organization", LOADMORE, map)
                .postRequest(mHandler);
    }

    /**
     * Replaces list and adapter for a first page and clears needRefresh; currentPage is reset by
     * setKeyWord, not here. Fewer than 5 rows marks no more data, e.g. 4 rows disable load-more;
     * an empty list hides the refresh layout and shows emptyLayout.
     */
    protected void setDataList(List<User> list) {
        needRefresh = false;
        mOrgList = list;
        adapter = new SearchOrgAdapter(getActivity(), mOrgList);
        orgLv.setAdapter(adapter);
        if (list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a load-more page through the existing adapter; a null or empty page ends load-more
     * with no more data.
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
}
