/*
 * Lists the winning works of one group of an activity with paged loading. loadMainData requests
 * page 1, and loadMore requests the page after currentPage. Replies come to MyHandler, which
 * decrypts them with RSAUtil.segDecode and parses the "lists" field into Production objects. It
 * then passes them to setDataList or addProduction. There is no pull-to-refresh or voting here,
 * and the load-more listener is attached only once a non-empty first page arrives.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.adpater.ActiveHonorListAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Production;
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

public class ActiveHonorChildFragment extends Fragment {

    private static final String ID = "id";
    private static final String GROUPID = "group_id";

    String activeId;
    String groupId;

    SmartRefreshLayout refreshLayout;
    RecyclerView productRv;

    List<Production> mDataList;
    ActiveHonorListAdapter adapter;


    /**
     * Request codes that come back in msg.what, so the handler can route each successful reply.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    MyHandler mHandler;

    /**
     * Page number taken from the last load-more reply; loadMore asks for the next one.
     */
    int currentPage = 1;

    public ActiveHonorChildFragment() {
    }

    public static ActiveHonorChildFragment newInstance(String id, String groupId) {
        ActiveHonorChildFragment fragment = new ActiveHonorChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(GROUPID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_honor_child, container, false);
        activeId = getArguments().getString(ID);
        groupId = getArguments().getString(GROUPID);
        // Created before loadMainData so the first reply has a handler to post to.
        mHandler = new MyHandler(this);
        initViews(view);
        loadMainData();
        return view;
    }

    private class MyHandler extends Handler {
        /**
         * Held weakly so a pending reply does not keep a strong hold on the fragment.
         */
        WeakReference<ActiveHonorChildFragment> mFragment;

        private MyHandler(ActiveHonorChildFragment commonFragment) {
            mFragment = new WeakReference<ActiveHonorChildFragment>(commonFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ActiveHonorChildFragment commonFragment = mFragment.get();
            switch (msg.what) {
                // A failure shows its message and closes any pending load-more footer.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(commonFragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    commonFragment.refreshLayout.finishLoadMore(false);
                    break;
                case LOADDATA:
                    BaseObject responseObject = (BaseObject) msg.obj;
                    // A first-page payload that is not a String is ignored, and a decryption or
                    // parse error is only logged.
                    if (responseObject.getData() instanceof String) {
                        try {
                            Map<String, Object> listMap = GsonUtil.fromJson(RSAUtil.segDecode((String) responseObject.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<Production> productionList = GsonUtil.fromJson(listMap.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            commonFragment.setDataList(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    responseObject = (BaseObject) msg.obj;
                    if (responseObject.getData() instanceof String) {
                        try {
                            // The page decrypts to JSON whose "lists" array holds the works and
                            // whose "pages" field, a String, becomes currentPage.
                            Map<String, Object> listMap = GsonUtil.fromJson(RSAUtil.segDecode((String) responseObject.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<Production> productionList = GsonUtil.fromJson(listMap.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            commonFragment.currentPage = Integer.parseInt((String)listMap.get("pages"));
                            commonFragment.addProduction(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            commonFragment.refreshLayout.finishLoadMore(false);
                        }
                    } else {
                        // A payload that is not a String counts as an empty page and ends
                        // load-more.
                        commonFragment.addProduction(null);
                    }
                    break;
            }
        }
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        productRv = view.findViewById(R.id.rv_product);
    }

    /**
     * The reply arrives as LOADDATA and is passed to setDataList.
     */
    protected void loadMainData() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", activeId);
        paramMap.put("group_id", groupId);
        paramMap.put("page", "1");
        new OKHttpUtils("activity/winning-works", LOADDATA, paramMap).postRequest(mHandler);
    }

    /**
     * After a reply with "pages" of "1", for example, this asks for page 2.
     */
    protected void loadMore() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", activeId);
        paramMap.put("group_id", groupId);
        paramMap.put("page", (currentPage+1) + "");
        new OKHttpUtils("activity/winning-works", LOADMORE, paramMap).postRequest(mHandler);
    }

    /**
     * A non-empty first page replaces the list and adapter and wires the item-click and load-more
     * listeners. A null or empty page only disables load-more.
     */
    protected void setDataList(List<Production> products) {
        if (products != null && products.size() > 0) {
            mDataList = new ArrayList<>();
            mDataList.addAll(products);
            // currentPage is reset only when data arrived.
            currentPage = 1;
            adapter = new ActiveHonorListAdapter(getActivity(), mDataList);
            productRv.setAdapter(adapter);
            adapter.addListener(new ActiveHonorListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Production production) {
                    // Tapping a row opens that work in ContentActivity by its id.
                    ContentActivity.show(getActivity(), mDataList.get(position).getId(), 1);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    loadMore();
                }
            });
            // Five or fewer works are taken as the whole list; this method has no branch that
            // turns load-more on again.
            if (products.size() <= 5) {
                refreshLayout.setEnableLoadMore(false);
            }
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Appends a later page and finishes the footer normally; a null or empty page marks it as
     * having no more data.
     */
    protected void addProduction(List<Production> productionList) {
        if (productionList != null && productionList.size() > 0) {
            mDataList.addAll(productionList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

}
