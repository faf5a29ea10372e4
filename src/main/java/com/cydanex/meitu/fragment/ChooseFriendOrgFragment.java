/*
 * Lists, page by page, the organisations that the signed-in user follows, and opens a
 * private-letter screen for the one tapped. Each request posts the page number and user id to
 * "user/follow-org" through OKHttpUtils, which answers with Messages to a static handler. The
 * handler decrypts the payload with RSAUtil.segDecode, parses it with Gson, and then either
 * replaces the list (first page) or appends to it (load more). After each appended page,
 * currentPage is set from the server's "page" field.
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
import com.cydanex.meitu.adpater.SearchOrgAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFriendOrgFragment extends Fragment {
    SmartRefreshLayout refreshLayout;
    ListView orgLv;
    LinearLayout emptyLayout;
    SearchOrgAdapter adapter;
    List<User> mOrgList;
    MyHandler mHandler;

    /**
     * Message codes that tell the handler whether a response replaces the list or extends it; -1
     * carries an error text.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    /**
     * Last page loaded; loadMore asks for the page after it.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_child, container, false);
        initViews(view);
        mHandler = new MyHandler(this);
        loadData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Pull-to-refresh is off, so only the load-more gesture triggers further requests.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        orgLv = view.findViewById(R.id.lv_choose);
        // mOrgList is still null here; setDataList replaces both the list and the adapter once the
        // first page arrives.
        adapter = new SearchOrgAdapter(getActivity(),mOrgList,false);
        orgLv.setAdapter(adapter);
        orgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mOrgList, the same list the current adapter displays.
                PrivateLetterActivity.show(getActivity(),mOrgList.get(position));
            }
        });
        emptyLayout = view.findViewById(R.id.layout_empty);
    }

    protected void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("id", ApplicationConst.session.getUid());
        new OKHttpUtils("user/follow-org", LOADDATA, map).postRequest(mHandler);
    }

    protected void loadMore() {
        Map map = new HashMap<>();
        // E.g. currentPage 3 requests "4".
        map.put("page", "" + (currentPage + 1));
        map.put("id", ApplicationConst.session.getUid());
        new OKHttpUtils("user/follow-org", LOADMORE, map).postRequest(mHandler);
    }

    protected void setDataList(List<User> data) {
        // An empty first page hides the list and shows the empty layout instead.
        if (data.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            mOrgList = data;
            adapter = new SearchOrgAdapter(getActivity(), mOrgList, false);
            orgLv.setAdapter(adapter);
            // Fewer than 5 entries marks the end, e.g. 3 users disables load-more; 5 or more
            // re-enables it.
            if ( mOrgList.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    protected void addUser(List<User> data) {
        // A null or empty page ends loading with the no-more-data footer.
        if (data != null && data.size() > 0) {
            mOrgList.addAll(data);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * Ends the load-more spinner only if one is running; used on errors.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            //LoadState:上啦或下拉后加载数据时
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }

    /**
     * Static, holding the fragment weakly, so queued responses do not keep a destroyed fragment
     * alive; messages are dropped once it has been collected.
     */
    private static class MyHandler extends Handler {
        WeakReference<ChooseFriendOrgFragment> mFragment;

        private MyHandler(ChooseFriendOrgFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ChooseFriendOrgFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case LOADDATA:
                    BaseObject resultObject = (BaseObject) msg.obj;
                    // Non-string data is ignored here, leaving the current view unchanged.
                    if (resultObject.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) resultObject.getData());
                            Map<String, Object> result = GsonUtil.fromJson(json,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<User> orgList = GsonUtil.fromJson(result.get("list"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            fragment.setDataList(orgList);
                        } catch (Exception e) {
                            // A failed decode or parse is only logged, so the empty layout is not
                            // shown.
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject resultMoreObject = (BaseObject) msg.obj;
                    if (resultMoreObject.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) resultMoreObject.getData());
                            Map<String, Object> result = GsonUtil.fromJson(json,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<User> infoList = GsonUtil.fromJson(result.get("list"),
                                    new TypeToken<ArrayList<User>>() {
                                    }.getType());
                            // The server sends the page as a string; any other type throws and
                            // falls to the catch, which stops the spinner.
                            fragment.currentPage = Integer.parseInt((String) result.get("page"));
                            MyLog.e("page", "" + fragment.currentPage);
                            fragment.addUser(infoList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    }else {
                        fragment.addUser(null);
                    }
                    break;
                case -1:
                    // The error text from the request is shown only when it is non-empty, but the
                    // spinner is always stopped.
                    if (!TextUtils.isEmpty((String)msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.finishLoad();
                    break;
            }
        }
    }
}
