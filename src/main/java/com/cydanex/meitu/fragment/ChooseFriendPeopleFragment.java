/*
 * Shows a paged list of users fetched from "user/follow-talent" for the current session's uid, and
 * opens a private letter screen for the tapped user. onCreateView wires the views, creates the
 * handler, then requests page 1. Replies reach MyHandler by message code: the data string is
 * decoded with RSAUtil.segDecode and parsed into a map whose "list" becomes User objects. The
 * first page goes to setDataList and later pages go to addUser. Pull-to-refresh is switched off,
 * so only load-more drives paging, asking for currentPage + 1. A reply with code -1 shows its
 * message and ends a running load-more.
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
import com.cydanex.meitu.activity.PrivateLetterActivity;
import com.cydanex.meitu.adpater.SearchPeopleAdapter;
import com.cydanex.meitu.base.ApplicationConst;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFriendPeopleFragment extends Fragment {
    List<User> mPeopleList;
    ListView peopleLv;
    SearchPeopleAdapter adapter;
    LinearLayout emptyLayout;

    private static final int LOADDATA = 1000;

    private static final int LOADMORE = 1001;
    SmartRefreshLayout refreshLayout;
    MyHandler mHandler;
    /**
     * Last page number confirmed by a load-more reply; only LOADMORE updates it, so after the
     * first page it stays 1 and the next request asks for page 2.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_child, container, false);
        initViews(view);
        // The handler must exist before loadData, because the request posts its reply to it.
        mHandler = new MyHandler(this);
        loadData();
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
        peopleLv = view.findViewById(R.id.lv_choose);
        // mPeopleList is still null at this point; setDataList swaps in a new adapter once the
        // first page arrives.
        adapter = new SearchPeopleAdapter(getActivity(), mPeopleList, false);
        peopleLv.setAdapter(adapter);
        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mPeopleList, the same list object the current adapter was built
                // on, so appended items line up with rows.
                PrivateLetterActivity.show(getActivity(), mPeopleList.get(position));
            }
        });

        emptyLayout = view.findViewById(R.id.layout_empty);
    }

    protected void loadData() {
        Map<String, String> params = new HashMap<>();

        params.put("page", "1");

        params.put("id", ApplicationConst.session.getUid());
        new OKHttpUtils("user/follow-talent", LOADDATA, params).postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> params = new HashMap<>();
        // Requests the page after the last confirmed one, e.g. currentPage 3 sends "4".
        params.put("page", currentPage + 1 + "");
        params.put("id", ApplicationConst.session.getUid());
        new OKHttpUtils("user/follow-talent", LOADMORE, params).postRequest(mHandler);
    }

    /**
     * Called with the parsed first page; size() is read, so list must not be null, and this runs
     * inside the LOADDATA try block.
     */
    protected void setDataList(List<User> list) {
        if (list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            mPeopleList = list;
            adapter = new SearchPeopleAdapter(getActivity(), mPeopleList, false);
            peopleLv.setAdapter(adapter);
            // A first page of fewer than 5 users is taken as the whole list, e.g. 3 users turns
            // load-more off, while 5 or more re-enables it.
            if (list.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else{
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the list set by setDataList and refreshes the adapter; a null or empty page ends
     * paging with "no more data".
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

    /**
     * Static and holding only a weak reference, so queued replies don't keep a closed fragment
     * alive; a collected fragment makes the message a no-op.
     */
    private static class MyHandler extends Handler {
        WeakReference<ChooseFriendPeopleFragment> mFragment;

        private MyHandler(ChooseFriendPeopleFragment fragment) {
            mFragment = new WeakReference<ChooseFriendPeopleFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseFriendPeopleFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case LOADMORE: {
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String decodeStr = RSAUtil.segDecode((String) baseObject.getData());
                            Type type = new TypeToken<Map<String, Object>>() {
                            }.getType();
                            Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(decodeStr, type);
                            Type typeList = new TypeToken<ArrayList<User>>() {}.getType();
                            List<User> myList = (List<User>) GsonUtil.fromJson(result.get("list"), typeList);
                            // The "page" value is cast to String and parsed, so a missing,
                            // non-string or non-numeric value throws and lands in the catch, which
                            // just stops the loading footer.
                            fragment.currentPage = Integer.parseInt((String) result.get("page"));
                            MyLog.e("page", fragment.currentPage + "");
                            fragment.addUser(myList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {
                        // Non-string data is treated as an empty page, ending further loading.
                        fragment.addUser(null);
                    }
                    break;
                }
                case LOADDATA: {
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String decodeStr = RSAUtil.segDecode((String) baseObject.getData());
                            Type type = new TypeToken<HashMap<String, Object>>() {
                            }.getType();
                            Map<String, Object> result = (Map<String, Object>) GsonUtil.fromJson(decodeStr, type);
                            Type typeList = new TypeToken<ArrayList<User>>() {}.getType();
                            List<User> myList = (List<User>) GsonUtil.fromJson(result.get("list"), typeList);
                            fragment.setDataList(myList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }

                    }
                    break;
                }
                // Shows the server message if there is one, then releases a pending load-more so
                // the footer doesn't spin forever.
                case -1: {
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();

                }
            }
        }
    }

    /**
     * Ends the load-more animation only while the layout is actually in the Loading state; any
     * other state is left as is.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }
}
