/*
 * Runs a keyword search for works and shows the results in a grid that pages in more results as
 * the user pulls up. onCreateView builds the views and the handler, then posts page 1 of
 * "search/works". MyHandler receives the reply, decodes it with RSAUtil.segDecode and parses it
 * with Gson, and setDataList installs a fresh adapter. Load-more posts the page after currentPage;
 * its reply moves currentPage to the server's "page" value and appends the items through
 * addProduction. setKeyWord marks the results stale, and onResume reloads them while they stay
 * stale.
 */
package com.cydanex.meitu.fragment;

import android.widget.Toast;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.adpater.SearchProductRvAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.GridSpacingItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索作品页面
 */

public class SearchProductFragment extends Fragment {

    /**
     * Pull-up paging starts only once setDataList has attached the load-more listener, which needs
     * a non-empty first page.
     */
    SmartRefreshLayout refreshLayout;
    /**
     * The requests pass these two codes to OKHttpUtils, and the handler switches on them as
     * msg.what to tell first-page replies from paging replies.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    RecyclerView productRv;
    MyHandler mHandler;
    SearchProductRvAdapter adapter;
    /**
     * Sent as "wd" in both requests. It stays null until setKeyWord runs, so the load in
     * onCreateView sends whatever keyword is set at that moment.
     */
    private String keyWord;
    /**
     * Set by setKeyWord and cleared by setDataList, so onResume keeps reloading until a first-page
     * reply has been applied.
     */
    private boolean needRefresh = false;
    /**
     * This is the same list object the adapter displays, so items appended by addProduction appear
     * after a notify.
     */
    List<Production> mDataList;

    /**
     * The last page applied; loadMore requests currentPage + 1, and setKeyWord resets it to 1.
     */
    private int currentPage = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchproduct, container, false);
        initViews(view);
        // The handler must exist before loadSearchData posts with it. setKeyWord and onResume
        // treat a null handler as "view not built yet" and skip loading.
        mHandler = new MyHandler(this);
        loadSearchData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        productRv = view.findViewById(R.id.rv_product);

        // Item spacing of 10dp, converted to pixels by PublicTools.dip2px.
        productRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 10), true, 0));
        productRv.setHasFixedSize(true);
    }

    /**
     * Always marks the results stale, whatever the argument. The argument only decides whether to
     * fetch now; with false, the fetch waits for onResume. Before onCreateView, only the keyword
     * is stored, and onCreateView's own load then uses it.
     */
    public void setKeyWord(String keyWord, Boolean needRefresh) {
        this.keyWord = keyWord;
        this.needRefresh = true;
        currentPage = 1;
        if (needRefresh && mHandler != null)
            loadSearchData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh && mHandler != null)
            loadSearchData();
    }

    /**
     * 加载搜索数据
     */
    protected void loadSearchData() {
        // The first page is always requested as "1", independent of currentPage.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("wd", keyWord);
        OKHttpUtils httpUtils = new OKHttpUtils("search/works", LOADDATA, params);
        httpUtils.postRequest(mHandler);
    }

    //加载更多
    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // With currentPage 1 this asks for "2". currentPage only advances when a reply's "page" is
        // parsed, so a failed request is retried with the same page number next time.
        params.put("page", (currentPage + 1) + "");
        params.put("wd", keyWord);
        OKHttpUtils httpUtils = new OKHttpUtils("search/works", LOADMORE, params);
        httpUtils.postRequest(mHandler);
    }

    /**
     * Clears the stale flag. A non-empty list replaces the adapter and only then enables
     * load-more, so addProduction never runs before mDataList and adapter are set. An empty list
     * clears the shown results and marks the end of results.
     */
    protected void setDataList(List<Production> list) {
        needRefresh = false;
        if (list.size() > 0) {
            // The list is kept by reference; the click handler reads mDataList.get(pos), so it
            // also sees items appended later.
            mDataList = list;
            adapter = new SearchProductRvAdapter(getActivity(), mDataList);
            // This must come before setAdapter, because RecyclerView refuses to change stable-id
            // mode once the adapter has observers.
            adapter.setHasStableIds(true);
            adapter.addListener(new SearchProductRvAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Production production) {
                    ContentActivity.show(getActivity(), mDataList.get(pos).getId(), 1);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    loadMore();
                }
            });
            productRv.setAdapter(adapter);
            // Clears an end-of-results state left by an earlier search so that paging works again.
            refreshLayout.setNoMoreData(false);
        } else {
            // Removing the adapter keeps results from an earlier keyword from staying on screen.
            productRv.setAdapter(null);
            refreshLayout.setNoMoreData(true);
            MyLog.e("搜索", "没有数据");
        }
    }

    /**
     * Called only for paging replies. A null or empty batch ends paging; otherwise the batch is
     * appended to the shared list and the whole adapter is refreshed.
     */
    protected void addProduction(List<Production> addList) {
        if (addList != null && addList.size() > 0) {
            mDataList.addAll(addList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Static, and holding the fragment only weakly, so queued replies do not keep a destroyed
     * fragment alive.
     */
    private static class MyHandler extends Handler {

        WeakReference<SearchProductFragment> mFragment;

        private MyHandler(SearchProductFragment searchProductFragment) {
            mFragment = new WeakReference<>(searchProductFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchProductFragment fragment = mFragment.get();
            // Drops the reply when the fragment has been collected or detached, because every
            // branch below uses its views or activity.
            if (fragment == null || fragment.getActivity() == null)
                return;
            switch (msg.what) {
                // Failure reply: msg.obj may carry a message to toast, and the load-more indicator
                // is stopped.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    fragment.refreshLayout.finishLoadMore();
                    break;
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // The payload is an encrypted string. A non-string payload is ignored for the
                    // first page and leaves the screen unchanged.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> data = GsonUtil.fromJson(decode,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<Production> listTemp = GsonUtil.fromJson(data.get("list"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            fragment.setDataList(listTemp);
                            return;
                        } catch (Exception e) {
                            // Any decode or parse failure shows the empty state, as if no results
                            // were found.
                            fragment.setDataList(new ArrayList<Production>());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode((String) obj.getData());
                            Map<String, Object> data = GsonUtil.fromJson(decode,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<Production> listTemp = GsonUtil.fromJson(data.get("list"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            // "page" must be a numeric string. If it is missing or not numeric,
                            // the catch only stops the indicator and the batch is not appended.
                            // For example, a reply with "3" makes the next request ask for page 4.
                            fragment.currentPage = Integer.parseInt((String) data.get("page"));
                            fragment.addProduction(listTemp);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.finishLoadMore();
                        }
                    } else {//加载更多
                        // A non-string payload is treated as the end of results.
                        fragment.addProduction(null);
                    }
                    break;
            }
        }
    }
}
