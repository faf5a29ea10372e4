/*
 * Shows the productions of one activity group in a RecyclerView, fetched page by page from the
 * "activity/all-works" endpoint. onCreateView reads the activity and group ids from the arguments,
 * creates the handler, wires the refresh layout and requests page 1. Pull-to-refresh repeats that
 * request, and load-more asks for currentPage + 1. Every reply comes back to MyHandler under its
 * request code. A first-page reply is decrypted, read from the "lists" key and replaces the list
 * through setDataList, while a load-more reply also copies the server's "page" into currentPage
 * before addProduction appends it.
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
import com.cydanex.meitu.adpater.ActiveJoinRvAdapter;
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
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveJoinChildFragment extends Fragment {


    private static final String ID = "id";
    private static final String GROUPID = "group_id";
    RecyclerView productRv;
    SmartRefreshLayout refreshLayout;
    ActiveJoinRvAdapter adapter;
    List<Production> mDataList;

    /**
     * Request codes passed to OKHttpUtils; a success returns with msg.what equal to the code,
     * which tells the handler whether to replace or append.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    /**
     * Page last shown; setDataList resets it to 1 and each load-more reply overwrites it, so after
     * page 1 the next request asks for "2".
     */
    int currentPage = 1;

    MyHandler mHandler;

    String activeId;
    String groupId;


    /**
     * Both ids go into the arguments bundle that onCreateView reads; without these arguments
     * getArguments() is null and onCreateView throws.
     */
    public static ActiveJoinChildFragment newInstance(String id, String groupId) {
        ActiveJoinChildFragment fragment = new ActiveJoinChildFragment();
        Bundle args = new Bundle();
        args.putString(ID, id);
        args.putString(GROUPID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_join_child, container, false);
        // Created before loadMainData because every request posts its reply to this handler.
        mHandler = new MyHandler(this);
        activeId = getArguments().getString(ID);
        groupId = getArguments().getString(GROUPID);
        initViews(view);
        loadMainData();
        return view;
    }

    protected void initViews(View view){
        refreshLayout = view.findViewById(R.id.layout_refresh);
        productRv = view.findViewById(R.id.rv_porduct);
        productRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 10), true, 0));
        productRv.setHasFixedSize(true);
        // Load-more stays off until setDataList sees a first page of more than five items.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull  RefreshLayout refreshLayout) {
                loadMainData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    protected void loadMainData(){
        Map<String, String> params = new HashMap<>();
        params.put("id", activeId);
        params.put("group_id", groupId);
        // Always page 1, so a refresh restarts paging; setDataList then resets currentPage to
        // match.
        params.put("page", "1");
        new OKHttpUtils("activity/all-works", LOADDATA, params).postRequest(mHandler);
    }

    protected void loadMore(){
        Map<String, String> params = new HashMap<>();
        params.put("id", activeId);
        params.put("group_id", groupId);
        params.put("page", (currentPage + 1) + "");
        new OKHttpUtils("activity/all-works", LOADMORE, params).postRequest(mHandler);
    }

    protected void setDataList(List<Production> dataList){
        // Paging is reset and any running refresh is closed before the data is checked, so even an
        // empty reply stops the spinner.
        currentPage = 1;
        refreshLayout.closeHeaderOrFooter();
        if (dataList != null && dataList.size() > 0){
            // A new list and adapter on each call make a refresh replace the old items;
            // addProduction later appends to this same list.
            mDataList = new ArrayList<>();
            mDataList.addAll(dataList);
            adapter = new ActiveJoinRvAdapter(getActivity(), mDataList);
            productRv.setAdapter(adapter);

            adapter.addListener(new ActiveJoinRvAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Production model) {
                    ContentActivity.show(getActivity(), mDataList.get(position).getId(), 1);
                }
            });

            // More than five items turns paging on: six items enable load-more, five disable it.
            // resetNoMoreData clears a no-more-data state left by an earlier load-more, so paging
            // works again after a refresh.
            if (dataList.size()>5){
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.resetNoMoreData();
            }else{
                refreshLayout.setEnableLoadMore(false);
            }

        }else{
            // An empty or null first page only disables load-more; any previous adapter stays
            // attached.
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Uses mDataList and adapter from an earlier non-empty setDataList, the only path that enables
     * load-more. An empty or null page ends paging until a refresh resets it.
     */
    protected void addProduction(List<Production> dataList){
        if (dataList != null && dataList.size() > 0){
            mDataList.addAll(dataList);
            adapter.notifyDataSetChanged();
            refreshLayout.closeHeaderOrFooter();
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * Created in onCreateView, so it handles replies on the main thread and can touch views.
     */
    private class MyHandler extends Handler{

        WeakReference<ActiveJoinChildFragment> mFragment;

        private MyHandler(ActiveJoinChildFragment fragment){
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ActiveJoinChildFragment fragment = mFragment.get();
            switch (msg.what){
                // msg.obj carries the error text and arg1 the request code. A failed first-page
                // load or load-more closes the header or footer.
                case -1:
                    //失败
                    if (!TextUtils.isEmpty((String) msg.obj)){
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    if (msg.arg1 == LOADDATA || msg.arg1 == LOADMORE){
                        fragment.refreshLayout.closeHeaderOrFooter();
                    }
                    break;
                case LOADDATA:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    // Only string data is decrypted; other data leaves the list as it was.
                    if (baseObject1.getData() instanceof String){
                        try {
                            String data = RSAUtil.segDecode((String) baseObject1.getData());
                            Map<String, Object> dataMap = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType());
                            List<Production> dataList = GsonUtil.fromJson(dataMap.get("lists"), new TypeToken<ArrayList<Production>>(){}.getType());

                            fragment.setDataList(dataList);
                        }catch (Exception e){
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.closeHeaderOrFooter();
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String){
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> dataMap = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>(){}.getType());
                            List<Production> dataList = GsonUtil.fromJson(dataMap.get("lists"), new TypeToken<ArrayList<Production>>(){}.getType());
                            // "page" must arrive as a string; another type or non-numeric text
                            // throws into the catch and leaves currentPage unchanged. It is set
                            // before the append so the next loadMore asks for the page after it.
                            fragment.currentPage = Integer.parseInt((String)dataMap.get("page"));
                            fragment.addProduction(dataList);
                        }catch (Exception e){
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.closeHeaderOrFooter();
                        }
                    }else{
                        // Non-string data is treated like an empty page and ends paging.
                        fragment.addProduction(null);
                    }

                    break;
            }
        }
    }
}
