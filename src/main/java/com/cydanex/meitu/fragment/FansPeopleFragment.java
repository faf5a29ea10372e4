/*
 * Shows a paged list of users fetched from the "user/fans-talent" endpoint for the uid given to
 * newInstance, with pull-to-refresh and load-more. onCreateView reads the uid, wires the views,
 * creates the handler and requests the first page. The refresh and load-more listeners call
 * loadSearchData and loadMore, and the replies come back to MyHandler as messages whose what is
 * LOADDATA, LOADMORE or -1. The handler decodes the reply data and calls setDataList or addUser,
 * which replace or extend mPeopleList and set the refresh layout's finish and no-more-data state.
 * currentPage is shared: loadMore asks for the page after it, and the handler stores the page the
 * server reports.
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

public class FansPeopleFragment extends Fragment {

    private static final String UID = "uid";
    /**
     * Request codes passed to OKHttpUtils and matched against msg.what in MyHandler, so a
     * first-page reply can be told apart from a next-page reply.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private String uid;
    private ListView peopleLv;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private List<User> mPeopleList;
    private SearchPeopleAdapter adapter;
    private MyHandler mHandler;
    /**
     * Last page loaded. setDataList resets it to 1 and each load-more reply overwrites it with the
     * server's page value, so loadMore asks for currentPage + 1.
     */
    private int currentPage = 1;

    /**
     * Stores uid in the arguments Bundle under the UID key, so onCreateView can read it back,
     * including when the framework recreates the fragment.
     */
    public static FansPeopleFragment newInstance(String uid) {
        FansPeopleFragment fragment = new FansPeopleFragment();
        Bundle args = new Bundle();
        args.putString(UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans_child, container, false);
        // uid must be read before loadSearchData, which sends it as the id parameter.
        uid = getArguments().getString(UID);
        initViews(view);
        // The handler is created before the first request so that postRequest has a handler to
        // deliver the reply to.
        mHandler = new MyHandler(this);
        loadSearchData();
        return view;
    }

    protected void initViews(View view) {
        emptyLayout = view.findViewById(R.id.layout_empty);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        peopleLv = view.findViewById(R.id.lv_fans);
        // mPeopleList is still null here. setDataList later replaces both the list and the adapter
        // instead of updating this one.
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mPeopleList directly because this ListView has no header views.
                MyHomePageActivity.show(getActivity(), mPeopleList.get(position).getUid());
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

    /**
     * 加载粉丝列表
     */
    protected void loadSearchData() {
        // Always asks for page 1, and the reply is handled under LOADDATA, which replaces the
        // whole list.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("id",uid);
        new OKHttpUtils("user/fans-talent", LOADDATA, params).postRequest(mHandler);
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Example: after the first page currentPage is 1, so page 2 is requested, and the handler
        // then sets currentPage to the page the server returns.
        params.put("page", String.valueOf(currentPage + 1));
        params.put("id",uid);
        new OKHttpUtils("user/fans-talent", LOADMORE, params).postRequest(mHandler);
    }

    /**
     * 刷新完成后加载
     *
     * @param list 列表数据
     */
    protected void setDataList(List<User> list) {
        mPeopleList = list;
        currentPage = 1;
        // Closes the refresh animation only when a pull-to-refresh started this load; the first
        // load from onCreateView runs without the animation.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
            peopleLv.setAdapter(adapter);
            // A first page of fewer than 5 rows is taken as the whole list and disables load-more.
            // 5 or more rows clear a no-more-data state left by an earlier load.
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // An empty list hides the refresh layout, so the user cannot pull to refresh from the
            // empty view.
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加User
     *
     * @param apps 新加载的Users
     */
    protected void addUser(List<User> apps) {
        // Appends to the list the adapter already holds, so notifyDataSetChanged is enough. A null
        // or empty page marks the end of the data.
        if (apps != null && apps.size() > 0) {
            mPeopleList.addAll(apps);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Stops whichever animation is running after an error or a failed decode, so the layout is not
     * left spinning.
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


    private static class MyHandler extends Handler {

        /**
         * The weak reference lets the fragment be collected while a request is still pending, and
         * messages that arrive after that are dropped.
         */
        WeakReference<FansPeopleFragment> mFragment;

        private MyHandler(FansPeopleFragment feeds) {
            mFragment = new WeakReference<>(feeds);
        }

        @Override
        public void handleMessage(Message msg) {
            FansPeopleFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // A -1 message carries an error string in msg.obj. An empty string skips the
                // toast, but the loading state is still ended.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
                case LOADDATA:
                    BaseObject obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            // The data string is passed through RSAUtil.segDecode, and the result
                            // is parsed as a JSON object whose "list" entry holds the users.
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) obj.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<User> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        fragment.finishLoad();
                    }
                    break;
                case LOADMORE:
                    obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) obj.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<User> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            // Gson parses untyped JSON numbers as Double, so a page value of 2
                            // arrives as 2.0 and intValue turns it back into 2.
                            fragment.currentPage = ((Double) map.get("page")).intValue();
                            MyLog.e("page", fragment.currentPage + "");
                            fragment.addUser(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // Data that is not a string is treated as an empty page, which ends
                        // load-more with no more data.
                        fragment.addUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
