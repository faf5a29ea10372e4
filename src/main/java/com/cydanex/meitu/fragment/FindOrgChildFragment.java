/*
 * Shows a paged list of users in one occupation category fetched from the "organization" endpoint,
 * with load-more but no pull-to-refresh. newInstance stores the Occupation as JSON in the
 * arguments, and onCreateView parses it back, builds the views, creates MyHandler and requests
 * page 1 with the occupation id as category_id. Replies arrive in MyHandler as LOADDATA, LOADMORE
 * or -1 messages and are parsed into FindOrgListModel. Its list goes to setDataList or addUser,
 * and its page updates currentPage for the next loadMore.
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

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.SearchOrgAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.FindOrgListModel;
import com.cydanex.meitu.model.Occupation;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindOrgChildFragment extends Fragment {

    /**
     * Argument key under which the Occupation is stored, as a JSON string in the Bundle.
     */
    private static final String OCCUPATIONMODEL = "occupation";
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    Occupation occupation;
    SmartRefreshLayout refreshLayout;
    ListView orgLv;
    SearchOrgAdapter adapter;
    List<User> mPeopleList;

    LinearLayout emptyLayout;
    MyHandler mHandler;

    /**
     * Page last loaded. loadMore requests currentPage + 1, and the LOADMORE reply overwrites it
     * with the page the server returns.
     */
    private int currentPage = 1;

    public static FindOrgChildFragment newInstance(Occupation occupation) {
        FindOrgChildFragment fragment = new FindOrgChildFragment();
        Bundle args = new Bundle();
        // Turning the Occupation into JSON lets it travel as a plain String argument; onCreateView
        // reverses this with GsonUtil.fromJson.
        args.putString(OCCUPATIONMODEL, GsonUtil.toJson(occupation));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_child, container, false);
        occupation = GsonUtil.fromJson(getArguments().getString(OCCUPATIONMODEL), Occupation.class);
        initViews(view);
        mHandler = new MyHandler(this);
        loadPeopleData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Only load-more is enabled, so the first page is loaded only from onCreateView.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        orgLv = view.findViewById(R.id.lv_find);
        // mPeopleList is still null here. setDataList installs a fresh adapter once data arrives.
        adapter = new SearchOrgAdapter(getActivity(), mPeopleList);
        orgLv.setAdapter(adapter);
        orgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into mPeopleList because no header view is added.
                MyHomePageActivity.show(getActivity(), mPeopleList.get(position).getUid());
            }
        });
        emptyLayout = view.findViewById(R.id.layout_empty);
    }

    /**
     * 获取数据
     */
    protected void loadPeopleData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // category_id comes from the occupation parsed in onCreateView, so this request relies on
        // that step having run first.
        params.put("category_id", occupation.getId());
        new OKHttpUtils("organization", LOADDATA, params).postRequest(mHandler);
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Example: with currentPage 1 this requests page 2, and after a reply reporting page 2 the
        // next call requests page 3.
        params.put("page", String.valueOf(currentPage + 1));
        params.put("category_id", occupation.getId());
        new OKHttpUtils("organization", LOADMORE, params).postRequest(mHandler);
    }

    /**
     * 刷新完成后加载
     *
     * @param list 列表数据
     */
    protected void setDataList(List<User> list) {
        // A new first page restarts paging whether or not it is empty.
        currentPage = 1;
        if (list.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            mPeopleList = list;
            adapter = new SearchOrgAdapter(getActivity(), mPeopleList);
            orgLv.setAdapter(adapter);
            // Fewer than 5 rows is treated as the full result and disables load-more. Otherwise a
            // no-more-data state left by an earlier load is cleared.
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // The empty view takes the place of the list and its load-more footer.
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加User
     *
     * @param apps 新加载的Users
     */
    protected void addUser(List<User> apps) {
        // Appends to the list the current adapter holds, so notifyDataSetChanged refreshes it. A
        // null or empty page ends load-more with no more data.
        if (apps != null && apps.size() > 0) {
            mPeopleList.addAll(apps);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Only the load-more animation can be running, because refresh is disabled in initViews.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Loading:
                refreshLayout.finishLoadMore();
                break;
            default:
                break;
        }
    }


    private static class MyHandler extends Handler {

        WeakReference<FindOrgChildFragment> mFragment;

        private MyHandler(FindOrgChildFragment feeds) {
            mFragment = new WeakReference<>(feeds);
        }

        @Override
        public void handleMessage(Message msg) {
            FindOrgChildFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // A -1 message carries an error string in msg.obj. An empty string skips the
                // toast, but the load-more state is still closed.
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
                            // The decoded JSON maps straight onto FindOrgListModel, which supplies
                            // both the users and the page number.
                            FindOrgListModel model = GsonUtil.fromJson(RSAUtil.segDecode((String) obj.getData()), FindOrgListModel.class);
                            fragment.setDataList(model.getList());
                        } catch (Exception e) {
                            // A failed first load is only logged and leaves the list as it was.
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            FindOrgListModel model = GsonUtil.fromJson(RSAUtil.segDecode((String) obj.getData()), FindOrgListModel.class);
                            // currentPage is updated before addUser, so even an empty page moves
                            // the next request past it.
                            fragment.currentPage = model.getPage();
                            fragment.addUser(model.getList());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // Data that is not a string is treated as an empty page and ends
                        // load-more.
                        fragment.addUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
