/*
 * Shows sample works as a two-column grid, fetched page by page from "works/sample", and hides the
 * second list that the layout also contains. The category filter is taken from the tag model's id,
 * which overwrites the categoryId argument, and an id of "-1" sends no filter at all. Replies
 * arrive on MyHandler, which decrypts and parses them; the first page builds the grid, adapter and
 * load-more listener in setCategoryListModel, and later pages are appended by addProduction, which
 * needs that first step done. The span, spacing and click logic also handle an optional ad at
 * position 4, set through setAdModel.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.CategorySimpleListRvAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.CategoryListModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.TagModel;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.AllCategoryGridSpacingItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 左右两个
 */
public class CategorySimpleListFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreateView.
     */
    private static final String CATEGORYID = "categoryId";
    private static final String CATEGORYNAME = "categoryName";
    private static final String TAGMODEL = "tagmodel";

    /**
     * Codes that tag each request; successful replies return them as msg.what, and error replies
     * keep the request code in msg.arg1.
     */
    private static final int LOADCATEGORYDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADADTAG = 2000;//加载广告

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    CategorySimpleListRvAdapter adapter;

    String categoryId;
    String categoryName;

    TagModel tagModel;

    /**
     * Starts at 1 from this initializer and changes only when a LOADMORE reply sets it to the page
     * the server returned.
     */
    int currentPage = 1;

    MyHandler mHandler;

    /**
     * Holds the first page; addProduction appends to its list and the click handler reads from it
     * by index.
     */
    CategoryListModel mCategoryListModel;

    /**
     * 获取广告位的信息
     */
    private AdModel adModel;


    /**
     * Tag model is serialized to JSON so it fits in the Bundle as a string.
     */
    public static CategorySimpleListFragment newInstance(String categoryId, String categoryName, TagModel tagmodel) {

        CategorySimpleListFragment fragment = new CategorySimpleListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(CATEGORYID, categoryId);
        bundle.putString(CATEGORYNAME, categoryName);
        bundle.putString(TAGMODEL, GsonUtil.toJson(tagmodel));
        fragment.setArguments(bundle);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses its own layout; the argument reading below matches CategoryListFragment, but there
        // is no ad-first path.
        View v = inflater.inflate(R.layout.fragment_categorylist_simple, container, false);
        mHandler = new MyHandler(this);

        Bundle bundle = getArguments();
        categoryId = bundle.getString(CATEGORYID);
        categoryName = bundle.getString(CATEGORYNAME);
        tagModel = GsonUtil.fromJson(bundle.getString(TAGMODEL), TagModel.class);
        initViews(v);
        // Replaces the category id from the arguments with the tag's id, so the tag alone decides
        // the filter sent by loadCategoryData and load-more.
        categoryId = tagModel.getId();
        loadCategoryData();
        return v;
    }


    /**
     * The second list is hidden here and never given an adapter; only the grid is used.
     */
    protected void initViews(View v) {
        refreshLayout = v.findViewById(R.id.layout_refresh);

        recyclerView = v.findViewById(R.id.rv);
        RecyclerView peopleRv = v.findViewById(R.id.rv_people);
        peopleRv.setVisibility(View.GONE);
    }


    /**
     * category_id is left out when the id is "-1", so the request returns unfiltered samples; no
     * tag parameter is ever sent.
     */
    protected void loadCategoryData() {
        Map<String, String> params = new HashMap<>();
        if(!categoryId.equals("-1")){
            params.put("category_id", categoryId);

        }
        params.put("page", "" + currentPage);

        OKHttpUtils httpUtils = new OKHttpUtils("works/sample", LOADCATEGORYDATA, params);
        httpUtils.postRequest(mHandler);
    }


    /**
     * Builds the grid from the first page: a 2-column layout, spacing, adapter, click routing and
     * the load-more listener.
     */
    private void setCategoryListModel(CategoryListModel categoryListModel) {

        this.mCategoryListModel = categoryListModel;

        int tt =2;
        // When an ad is present, position 4 returns a span of 2 and takes the full row; every
        // other position spans one column.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adModel != null) {
                    if (4==position) {
                        return 2;
                    }
                }

                return 1;
            }
        };
        // 这样设置后可以根据position来判断 横跨几个格子
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), tt);

        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        if(adModel == null){
            // Spacing here is 1dp, not 10dp; the ad branch adds 4 to match the ad position the
            // span lookup uses.
            recyclerView.addItemDecoration(new AllCategoryGridSpacingItemDecoration(2,PublicTools.dip2px(getActivity(), 1), true, 0));
        }else{
            recyclerView.addItemDecoration(new AllCategoryGridSpacingItemDecoration(2,PublicTools.dip2px(getActivity(), 1), true, 0,4));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter receives the list and the ad, which may be null; stable ids are turned on
        // before the adapter is attached.
        adapter = new CategorySimpleListRvAdapter(getActivity(), mCategoryListModel.getList(), adModel);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        adapter.addListener(new CategorySimpleListRvAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Grid position to list index: with no ad they match; with an ad, positions below
                // 4 match, 4 is the ad, and any later position reads index position - 1, so
                // position 5 opens the item at index 4.
                if (adModel == null) {
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position).getId(), 1)
                    ;
                } else if(position<4){
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position).getId(), 1)
                    ;
                }else if(position==4){//处理广告位

                    // Routes the ad tap by its type string; "works" opens content mode 1 and
                    // "article" mode 2, and a type not listed here does nothing.
                    if ("user".equals(adModel.getType())) {
                        MyHomePageActivity.show(getContext(), adModel.getId());
                    } else if ("works".equals(adModel.getType())) {
                        ContentActivity.show(getContext(), adModel.getId(), 1);
                    } else if ("activity".equals(adModel.getType())) {
                        ActiveDetailActivity.show(getContext(), adModel.getId(), adModel.getTitle());
                    } else if ("h5".equals(adModel.getType())) {
                        ActiveWebActivity.show(getContext(), adModel);
                    } else if ("article".equals(adModel.getType())) {
                        ContentActivity.show(getContext(), adModel.getId(), 2);
                    }else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel,getActivity());
                    }

                }else {
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position-1).getId(), 1)
                    ;
                }
            }

        });

        // Requests currentPage + 1 with the same category rule as loadCategoryData; currentPage
        // itself waits for the reply.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Map<String, String> params = new HashMap<>();
                if(!categoryId.equals("-1")) {
                    params.put("category_id", categoryId);
                }
                params.put("page", "" + (currentPage + 1));

                OKHttpUtils httpUtils = new OKHttpUtils("works/sample", LOADMORE, params);
                httpUtils.postRequest(mHandler);
            }
        });
    }


    /**
     * Adds each work of a new page to the shared list, refreshes the adapter and closes the
     * load-more footer as successful.
     */
    protected void addProduction(List<Production> productions) {
        if (productions != null && productions.size() > 0) {
            for (Production production : productions) {
                mCategoryListModel.getList().add(production);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            // No works in the reply means the footer switches to its no-more-data state.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * Stores the ad, null included, and then loads the works, so the grid is built with or without
     * an ad slot.
     */
    private void setAdModel(AdModel adModel) {
        this.adModel = adModel;
        loadCategoryData();
    }


    /**
     * A weak reference lets the fragment be freed even while replies are still queued.
     */
    private class MyHandler extends Handler {

        WeakReference<CategorySimpleListFragment> mFragment;

        private MyHandler(CategorySimpleListFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CategorySimpleListFragment fragment = mFragment.get();
            switch (msg.what) {
                // msg.obj holds the error text and msg.arg1 the failed request's code; an ad
                // failure clears the ad and still loads works, other failures toast the text only
                // when it is not empty.
                case -1:
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        if (LOADADTAG == msg.arg1) {
                            fragment.setAdModel(null);
                        } else {
                            HGToast.makeText(fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                    } else if (LOADADTAG == msg.arg1) {
                        fragment.setAdModel(null);
                    }
                    // Only a load-more in progress is closed as failed; other refresh states are
                    // left alone.
                    if (RefreshState.Loading == fragment.refreshLayout.getState()) {
                        fragment.refreshLayout.finishLoadMore(false);
                    }

                    break;
                // Decrypts and parses the ad; a non-String payload or any exception leaves the ad
                // null and still goes on to load the works.
                case LOADADTAG:
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    if (baseObject2.getData() instanceof String) {
                        try {
                            String str2 = (String) baseObject2.getData();
                            String result12 = RSAUtil.segDecode(str2);
                            AdModel adModel = GsonUtil.fromJson(result12, AdModel.class);
                            fragment.setAdModel(adModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.setAdModel(null);
                        }
                    } else {
                        fragment.setAdModel(null);
                    }
                    break;


                // Failure to decrypt or parse the first page is only logged, leaving the grid
                // without an adapter.
                case LOADCATEGORYDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String str = (String) baseObject.getData();
                            String result1 = RSAUtil.segDecode(str);
                            CategoryListModel categoryListModel = GsonUtil.fromJson(result1, CategoryListModel.class);
                            fragment.setCategoryListModel(categoryListModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;

                case LOADMORE:
                    BaseObject baseMoreObject = (BaseObject) msg.obj;
                    if (baseMoreObject.getData() instanceof String) {
                        try {
                            String str = (String) baseMoreObject.getData();
                            String result =
                                    RSAUtil.segDecode(str);
                            CategoryListModel categoryListModelMore =
                                    GsonUtil.fromJson(result, CategoryListModel.class);
                            // The page number comes from the reply, so currentPage follows what
                            // the server actually returned.
                            fragment.currentPage = categoryListModelMore.getPage();
                            fragment.addProduction(categoryListModelMore.getList());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.finishLoadMore(false);
                        }
                    } else {
                        // A payload that is not a String ends paging through the null-page path in
                        // addProduction.
                        fragment.addProduction(null);
                    }
                    break;
            }
        }

    }
}
