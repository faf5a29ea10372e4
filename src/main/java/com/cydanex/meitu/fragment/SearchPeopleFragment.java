/*
 * Searches people by keyword and shows the matches in a list that pages with load-more, each tap
 * opening that person's home page. setKeyWord stores the keyword and either posts the search at
 * once or leaves it to onResume; both requests carry the keyword and a page number with a request
 * code, and MyHandler decodes the reply, parses its "list" entry and passes the rows to
 * setDataList for page 1 or addUser for later pages. Pull-to-refresh is turned off, so replies
 * only open and close the load-more footer.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPeopleFragment extends Fragment {

    /**
     * Request codes sent with each search and switched on in MyHandler; -1 marks a failure.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    ListView peopleLv;
    SmartRefreshLayout refreshLayout;
    List<User> mPeopleList;
    SearchPeopleAdapter adapter;
    MyHandler mHandler;
    LinearLayout emptyLayout;
    /**
     * Raised by setKeyWord and lowered when a first page arrives, so onResume does not repeat a
     * search already answered.
     */
    private boolean needRefresh = false;
    private String keyWord;
    /**
     * Last page received; loadMore asks for the one after it.
     */
    private int currentPage = 1;


    /**
     * Static with a weak reference, so replies for a fragment that is gone or no longer attached
     * are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<SearchPeopleFragment> mFragment;

        private MyHandler(SearchPeopleFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchPeopleFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            List<User> list;
            switch (msg.what) {
                // A decode or parse failure is only logged; with refresh disabled there is no
                // header to close.
                case LOADDATA:
                    BaseObject result = (BaseObject) msg.obj;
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
                            // The reply's page, not the requested one, drives paging, e.g. page
                            // "2" makes the next loadMore ask for 3.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addUser(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // Closes whichever indicator is open so the footer does not stay
                            // spinning after a bad reply.
                            fragment.refreshLayout.closeHeaderOrFooter();
                        }
                    } else {
                        // Non-string data means no further rows.
                        fragment.addUser(null);
                    }
                    break;
                // Failure case: a non-empty msg.obj is toasted, then any open header or footer is
                // closed.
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
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(view);
        // Must be set before loadSearchData posts to it; onResume also skips reloading while it is
        // null.
        mHandler = new MyHandler(this);
        loadSearchData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        peopleLv = view.findViewById(R.id.lv_search);
        // Begins with mPeopleList as it stands; setDataList swaps in a new adapter for every first
        // page.
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses mPeopleList, which addUser grows in place, so the position matches the
                // adapter's row.
                MyHomePageActivity.show(getActivity(), mPeopleList.get(position).getUid());
            }
        });
        emptyLayout = view.findViewById(R.id.layout_empty);
    }

    /**
     * Resets paging to page 1 and flags a reload; when needReload is true the search is posted at
     * once, otherwise onResume posts it.
     */
    public void setKeyWord(String keyWord, Boolean needReload) {
        this.keyWord = keyWord;
        needRefresh = true;
        currentPage = 1;
        if (needReload) {
            loadSearchData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs only after onCreateView has created mHandler and while needRefresh is
        // still set.
        if (needRefresh && mHandler != null) {
            loadSearchData();
        }
    }

    protected void loadSearchData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        // keyWord goes out as setKeyWord last stored it.
        map.put("wd", keyWord);
        new OKHttpUtils("search/talent", LOADDATA, map)
                .postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        // e.g. currentPage 2 requests page "3".
        map.put("page", currentPage + 1 + "");
        map.put("wd", keyWord);
        new OKHttpUtils("search/talent", LOADMORE, map)
                .postRequest(mHandler);
    }

    /**
     * Replaces list and adapter for a first page and clears needRefresh. Under 5 rows marks no
     * more data, e.g. 2 rows disable load-more while 5 or more re-enable it; an empty list shows
     * emptyLayout and hides the refresh layout.
     */
    protected void setDataList(List<User> list) {
        needRefresh = false;
        mPeopleList = list;
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter(adapter);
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
     * Adds a load-more page through the current adapter; a null or empty page closes the footer
     * with no more data.
     */
    protected void addUser(List<User> list) {
        if (list != null && list.size() > 0) {
            mPeopleList.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
}
