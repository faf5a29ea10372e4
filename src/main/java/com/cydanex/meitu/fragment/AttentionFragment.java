/*
 * Shows the feed of productions from followed accounts, paged from the "subscribe/follow"
 * endpoint. Up to three ad entries are mixed into the first page, and an empty view with a button
 * to FindActivity appears when there is nothing to show. onCreateView creates the handler, wires
 * the refresh layout and requests page 1. Refresh repeats that request, load-more asks for
 * currentPage + 1, and onResume retries page 1 while the empty view is showing. MyHandler decrypts
 * each reply: a first page is read from the "list" key, interleaved with the ads and passed to
 * setDataList, while a further page updates currentPage and goes to addProduction.
 */
package com.cydanex.meitu.fragment;

import android.widget.Toast;
import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.FindActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.AttentionRvAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.AdUtils;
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

import org.jetbrains.annotations.NotNull;

public class AttentionFragment extends Fragment {

    /**
     * Request codes; a success returns as msg.what with the same value, telling the handler
     * whether to replace or append.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    /**
     * Reset to 1 by setDataList and overwritten by each load-more reply's "page", so the next
     * loadMore asks for one past it.
     */
    int currentPage = 1;

    SmartRefreshLayout refreshLayout;
    RecyclerView attentionRv;
    View emptyView;

    AttentionRvAdapter adapter;
    List<Production> mDataList;
    HomeFragment_old homeFragment;
    MyHandler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        // Looks up the fragment tagged "home" in the activity's fragment manager; homeFragment
        // stays null when that fragment is missing or of another type.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment_old){
            homeFragment = (HomeFragment_old) fragment;
        }
        // Created before loadAttentionData because the first request posts its reply here.
        mHandler = new MyHandler(this);
        initViews(view);
        loadAttentionData();

        return view;
    }

    protected void initViews(View view){
        refreshLayout = view.findViewById(R.id.layout_refresh);
        attentionRv = view.findViewById(R.id.rv_production);

        //设置SmartRefreshLayout
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull  RefreshLayout refreshLayout) {
                loadAttentionData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        emptyView = view.findViewById(R.id.view_empty);


        // The empty view's button opens FindActivity with the value 0.
        View btn_gotoAttention = emptyView.findViewById(R.id.btn_gotoAttention);
        btn_gotoAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindActivity.show(getActivity(), 0);
            }
        });
    }

    public void loadAttentionData(){
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("subscribe/follow", LOADDATA, params).postRequest(mHandler);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Retries page 1 on each resume while the empty view is visible, so the feed appears once
        // it has items. This relies on initViews having set emptyView, which onCreateView does
        // before any resume.
        if (emptyView.getVisibility() == View.VISIBLE){
            loadAttentionData();
        }
    }

    protected void loadMore(){
        Map<String, String> params = new HashMap<>();
        params.put("page", (currentPage + 1) + "");
        new OKHttpUtils("subscribe/follow", LOADMORE, params).postRequest(mHandler);
    }
    @SuppressLint("WrongConstant")
    protected void setDataList(List<Production> dataList){
        currentPage = 1;
        // Only a running refresh is finished here, and resetNoMoreData lets load-more work again
        // after an earlier page ran out.
        if (RefreshState.Refreshing == refreshLayout.getState()){
            refreshLayout.finishRefresh();
            refreshLayout.resetNoMoreData();
        }
        // A new vertical LinearLayoutManager is attached on every call, empty or not.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attentionRv.setLayoutManager(layoutManager);

        // Null or empty shows the empty view; any previous adapter stays attached behind it.
        if (dataList == null || dataList.size() == 0){
            //如果已关注的人没有作品，则显示空推荐界面

            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            // mDataList is the list the handler built, not a copy, so later remove and addAll
            // calls change what the adapter shows.
            mDataList = dataList;
            adapter = new AttentionRvAdapter(getActivity(), mDataList);
            attentionRv.setAdapter(adapter);
            adapter.addListener(new AttentionRvAdapter.OnItemOptionClickListener() {
                @Override
                public void gotoDetail(@NotNull Production model) {
                    ContentActivity.show(getActivity(), model.getId(), 1);
                }

                @Override
                public void closeAdClick(@NotNull AdModel model, int position) {
                    // Removes the ad row, then rebinds the rows from that position on so their
                    // positions match the shorter list.
                    mDataList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position,mDataList.size());
                }

                @Override
                public void gotoAd(@NotNull AdModel model, int position) {
                    // Dispatches on the ad type "user", "works", "activity", "h5", "article" or
                    // "browser"; any other type does nothing. "works" and "article" both open
                    // ContentActivity, with 1 and 2 as the last argument.
                    if ("user".equals(model.getType())){
                        MyHomePageActivity.show(getActivity(), model.getId());
                    }else if ("works".equals(model.getType())){
                        ContentActivity.show(getActivity(), model.getId(), 1);
                    }else if ("activity".equals(model.getType())){
                        ActiveDetailActivity.show(getActivity(), model.getId(), model.getTitle());
                    }else if ("h5".equals(model.getType())){
                        ActiveWebActivity.show(getActivity(), model);
                    }else if ("article".equals(model.getType())){
                        ContentActivity.show(getActivity(), model.getId(), 2);
                    }else if ("browser".equals(model.getType())){
                        AdUtils.goToWebBrowser(model, getActivity());
                    }
                }
            });
        }
    }

    protected void addProduction(List<Production> dataList){
        if (dataList != null && dataList.size() > 0){
            // Without an earlier non-empty setDataList, page 1 is loaded instead. An empty or null
            // page marks the end of the list.
            if (mDataList == null){
                refreshLayout.finishLoadMore();
                loadAttentionData();
                return;
            }
            // Appends to the list the adapter already holds, so notifyDataSetChanged is enough to
            // show the new rows.
            mDataList.addAll(dataList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();

        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 结束当前正在进行的刷新或加载更多
     */
    private void finishLoad(){
        // Any other state, such as idle, is left as it is, so a call with nothing running does
        // nothing.
        if (RefreshState.Refreshing == refreshLayout.getState()){
            refreshLayout.finishRefresh();
        }else if (RefreshState.Loading == refreshLayout.getState()){
            refreshLayout.finishLoadMore();
        }
    }

    private class MyHandler extends Handler{

        WeakReference<AttentionFragment> mFragment;

        private MyHandler(AttentionFragment fragment){
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is read back on each message; finishLoad is called on the enclosing
            // fragment directly.
            AttentionFragment fragment = mFragment.get();
            BaseObject baseObject;
            Map<String, Object> dataMap;
            List<Production> dataList;

            switch (msg.what){
                case -1:
                    //失败
                    if (!TextUtils.isEmpty((String) msg.obj)){
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // Ends whichever refresh or load-more is active, whatever request failed.
                    finishLoad();
                    break;
                case LOADDATA:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String){
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            dataMap = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
                            // This endpoint uses the key "list", not "lists".
                            List<Production> productions = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<Production>>(){}.getType());

                            // Ads are placed after the first three productions. With five
                            // productions and all three ads the order is p0, advData1, p1,
                            // advData2, p2, advData, p3, p4. Each ad is wrapped in an otherwise
                            // empty Production through setAdModel. An ad is added only if its
                            // production slot exists, so with two productions advData is dropped.
                            dataList = new ArrayList<>();
                            AdModel adModel = null;
                            if (dataMap.get("advData") != null){
                                adModel = GsonUtil.fromJson(dataMap.get("advData"), AdModel.class);
                            }
                            AdModel adModel1 = null;
                            if (dataMap.get("advData1") != null){
                                adModel1 = GsonUtil.fromJson(dataMap.get("advData1"), AdModel.class);
                            }
                            AdModel adModel2 = null;
                            if (dataMap.get("advData2") != null){
                                adModel2 = GsonUtil.fromJson(dataMap.get("advData2"), AdModel.class);
                            }
                            // A missing list becomes empty, so the size checks below run and
                            // setDataList receives an empty list and shows the empty view.
                            if (productions == null){
                                productions = new ArrayList<>();
                            }
                            if (productions.size() > 0){
                                dataList.add(productions.get(0));
                                if (adModel1 != null){
                                    Production adProduction1 = new Production();
                                    adProduction1.setAdModel(adModel1);
                                    dataList.add(adProduction1);
                                }

                            }
                            if (productions.size() > 1){
                                dataList.add(productions.get(1));
                                if (adModel2 != null){
                                    Production adProduction2 = new Production();
                                    adProduction2.setAdModel(adModel2);
                                    dataList.add(adProduction2);
                                }
                            }
                            if (productions.size() > 2){
                                dataList.add(productions.get(2));
                                if (adModel != null){
                                    Production adProduction = new Production();
                                    adProduction.setAdModel(adModel);
                                    dataList.add(adProduction);
                                }
                            }
                            if (productions.size() > 3){
                                dataList.addAll(productions.subList(3, productions.size()));
                            }
                            fragment.setDataList(dataList);
                        }catch (Exception e){
                            MyLog.e("解密失败", e.getMessage());
                            // A decode or parse failure is logged and shown as the empty view,
                            // which also finishes a running refresh.
                            fragment.setDataList(null);
                        }
                    }else{
                        // Non-string data is shown the same way as an empty feed.
                        fragment.setDataList(null);
                    }
                    break;
                case LOADMORE:
                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String){
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            dataMap = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
                            dataList = GsonUtil.fromJson(dataMap.get("list"), new TypeToken<ArrayList<Production>>(){}.getType());
                            // "page" must arrive as a string; another type or non-numeric text
                            // throws into the catch and leaves currentPage unchanged. It is set
                            // before addProduction so the next loadMore asks for the page after
                            // it.
                            fragment.currentPage = Integer.parseInt((String)dataMap.get("page"));
                            fragment.addProduction(dataList);
                        }catch (Exception e){
                            MyLog.e("解密失败", e.getMessage());
                            // A failure here ends the load-more without marking the end of the
                            // list, so load-more can be tried again.
                            finishLoad();
                        }
                    }else{
                        // Non-string data is treated as an empty page and marks the end of the
                        // list.
                        fragment.addProduction(null);
                    }
                    break;
            }
        }
    }
}
