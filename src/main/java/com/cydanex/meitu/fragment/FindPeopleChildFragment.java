/*
 * Lists the users of one occupation in a ListView that loads more pages as the user scrolls.
 * newInstance stores the Occupation as JSON in the arguments. onCreateView reads it back, builds
 * the views and posts a "talent" request for page 1. MyHandler routes the replies. A LOADDATA
 * reply replaces the whole list through setDataList. A LOADMORE reply records the page number from
 * the reply and appends through addUser. A -1 message shows its text and stops any running
 * load-more. currentPage is the only paging state, and each load-more asks for the page after it.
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
import com.cydanex.meitu.adpater.SearchPeopleAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.FindPeopleListModel;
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

public class FindPeopleChildFragment extends Fragment {

    SmartRefreshLayout refreshLayout;
    ListView peopleLv;
    LinearLayout emptyLayout;

    /**
     * Argument key under which newInstance stores the Occupation JSON.
     */
    private static final String OCCUPATIONMODEL = "occupation";
    /**
     * LOADDATA and LOADMORE are request codes that MyHandler reads from msg.what to tell a first
     * load from a load-more reply.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    Occupation occupation;
    List<User> mPeopleList;
    SearchPeopleAdapter adapter;
    MyHandler mHandler;
    /**
     * Last page shown. A fresh list resets it to 1, and each load-more reply sets it.
     */
    private int currentPage = 1;

    public static FindPeopleChildFragment newInstance(Occupation category) {
        FindPeopleChildFragment fragment = new FindPeopleChildFragment();
        Bundle bundle = new Bundle();
        // The Occupation is stored as a JSON string in the arguments Bundle, which the framework
        // keeps when it recreates the fragment. onCreateView parses it back.
        bundle.putString(OCCUPATIONMODEL, GsonUtil.toJson(category));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_child, container, false);
        String categoryModelStr = getArguments().getString(OCCUPATIONMODEL);
        // occupation must be set before loadPeopleData runs, because the request uses its id.
        occupation = GsonUtil.fromJson(categoryModelStr, Occupation.class);
        initViews(view);
        // Created before the request, since postRequest is handed mHandler.
        mHandler = new MyHandler(this);
        loadPeopleData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Pull-to-refresh is off; the layout is used only to load more at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        peopleLv = view.findViewById(R.id.lv_find);
        // mPeopleList is still null at this point. setDataList builds a new adapter once the first
        // reply arrives.
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's user id opens that user's home page. ListView position i is
                // read directly from mPeopleList at index i.
                MyHomePageActivity.show(FindPeopleChildFragment.this.getActivity(), mPeopleList.get(position).getUid());
            }
        });
        emptyLayout = view.findViewById(R.id.layout_empty);
    }

    protected void loadPeopleData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("occupation", occupation.getId());
        new OKHttpUtils("talent", LOADDATA, params).postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Asks for the page after currentPage. After the first load it sends "2"; if that reply
        // reports page 2, the next request sends "3".
        params.put("page", (currentPage + 1) + "");
        params.put("occupation", occupation.getId());
        new OKHttpUtils("talent", LOADMORE, params).postRequest(mHandler);
    }

    protected void setDataList(List<User> list) {
        // A fresh list starts paging over from page 1.
        currentPage = 1;
        if (list.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            mPeopleList = list;
            // A new adapter is built around the new list, because the old one was created with the
            // previous mPeopleList value.
            adapter = new SearchPeopleAdapter(getActivity(), mPeopleList);
            peopleLv.setAdapter(adapter);
            // A result with fewer than five users is taken as the last page, so the footer stops
            // offering more. Otherwise a no-more flag left over from an earlier list is cleared.
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            // An empty result hides the list area and shows the empty layout instead.
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void addUser(List<User> list) {
        // A null or empty batch ends the load-more and marks that no more data exists, so the
        // footer stops asking.
        if (list != null && list.size() > 0) {
            mPeopleList.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private static class MyHandler extends Handler {

        WeakReference<FindPeopleChildFragment> mFragment;

        private MyHandler(FindPeopleChildFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPeopleChildFragment fragment = mFragment.get();
            // If the fragment was collected while the request was in flight, the message is
            // dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String jsonData = RSAUtil.segDecode((String) baseObject.getData());
                            FindPeopleListModel findPeopleList = GsonUtil.fromJson(jsonData, FindPeopleListModel.class);
                            fragment.setDataList(findPeopleList.getLists());
                        } catch (Exception ex) {
                            MyLog.e("解密失败", ex.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject loadMoreBase = (BaseObject) msg.obj;
                    if (loadMoreBase.getData() instanceof String) {
                        try {
                            String jsonData = RSAUtil.segDecode((String) loadMoreBase.getData());
                            FindPeopleListModel findPeopleList = GsonUtil.fromJson(jsonData, FindPeopleListModel.class);
                            // currentPage is taken from the reply rather than counted locally, so
                            // the next load-more follows the page number in the reply.
                            fragment.currentPage = findPeopleList.getPage();
                            fragment.addUser(findPeopleList.getLists());
                        } catch (Exception ex) {
                            MyLog.e("解密失败", ex.getMessage());
                            // A decode or parse failure still ends the load-more, so the footer
                            // does not keep spinning.
                            fragment.finishLoad();
                        }
                    } else {
                        // Non-string data is handled as an empty batch, which marks no more data.
                        fragment.addUser(null);
                    }
                    break;
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // Errors also end a running load-more. finishLoad does nothing unless the
                    // layout is loading.
                    fragment.finishLoad();
                    break;
            }
        }
    }

    /**
     * Finishes the footer only when the SmartRefreshLayout state is Loading, so calling it after a
     * failed first load changes nothing.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }

}
