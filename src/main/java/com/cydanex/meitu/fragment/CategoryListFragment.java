/*
 * Shows one category's works as a two-column grid that loads more pages on demand, with a second,
 * horizontal list fed from the same reply. When the tag id is "-1" it first requests an ad slot,
 * and setAdModel then requests page one whether or not an ad came back; otherwise it requests page
 * one directly. Every network reply arrives on MyHandler, which decrypts the data string, parses
 * it as JSON and routes it by message code to setAdModel, setCategoryListModel or addProduction.
 * The grid, adapter and load-more listener are only created when the first page arrives, so
 * addProduction depends on setCategoryListModel having run first.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.CategoryListRvAdapter;
import com.cydanex.meitu.adpater.PeopleRvAdapterNew;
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
public class CategoryListFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String CATEGORYID = "categoryId";
    private static final String CATEGORYNAME = "categoryName";
    private static final String TAGMODEL = "tagmodel";

    /**
     * Request codes given to OKHttpUtils; a success reply comes back with one of them as msg.what,
     * and the error branch compares msg.arg1 with LOADADTAG to tell ad failures apart from the
     * rest.
     */
    private static final int LOADCATEGORYDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADADTAG = 2000;//加载广告

    RecyclerView recyclerView;
    RecyclerView peopleRv;
    SmartRefreshLayout refreshLayout;
    CategoryListRvAdapter adapter;

    String categoryId;
    String categoryName;

    TagModel tagModel;

    /**
     * Page last applied to the grid. Load-more asks for currentPage + 1, but only the LOADMORE
     * reply moves this value, to the page the server reports, so a failed load-more asks for the
     * same page again.
     */
    int currentPage = 1;

    MyHandler mHandler;

    /**
     * First-page model; its list is grown by addProduction and indexed by the click handler, so
     * both must see the same list.
     */
    CategoryListModel mCategoryListModel;

    /**
     * 获取广告位的信息
     */
    private AdModel adModel;


    /**
     * The tag model goes into the Bundle as a JSON string and onCreateView parses it back with the
     * same GsonUtil.
     */
    public static CategoryListFragment newInstance(String categoryId, String categoryName, TagModel tagmodel) {

        CategoryListFragment fragment = new CategoryListFragment();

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
        View v = inflater.inflate(R.layout.fragment_categorylist, container, false);
        mHandler = new MyHandler(this);
        // Starts paging over whenever the view is rebuilt, so the first request is always page 1.
        currentPage = 1;

        Bundle bundle = getArguments();
        categoryId = bundle.getString(CATEGORYID);
        categoryName = bundle.getString(CATEGORYNAME);
        tagModel = GsonUtil.fromJson(bundle.getString(TAGMODEL), TagModel.class);
        initViews(v);
        // Tag id "-1" picks the ad-first path: the ad reply, good or bad, reaches setAdModel,
        // which then loads the works, so the grid is still built when the ad fails.
        if ("-1".equals(tagModel.getId())) {
            loadAdData();
        } else {
            loadCategoryData();
        }
        return v;
    }


    /**
     * Only finds views and makes the second list horizontal; the grid's layout manager is not set
     * until the first page arrives in setCategoryListModel.
     */
    protected void initViews(View v) {
        refreshLayout = v.findViewById(R.id.layout_refresh);

        recyclerView = v.findViewById(R.id.rv);
        peopleRv = v.findViewById(R.id.rv_people);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        peopleRv.setLayoutManager(layoutManager);

    }


    /**
     * Maps the category name in two steps, name to tempID and tempID to the ad id sent as "id".
     * For example, the name in the third case gives tempID 2, which gives id "27".
     */
    private void loadAdData() {
        Map<String, String> params = new HashMap<>();

        int tempID = -1;
        switch (categoryName) {
            case "写真摄影":
                tempID = 1;
                break;

            case "婚纱摄影":
                tempID = 0;
                break;

            case "儿童摄影":
                tempID = 2;
                break;

            case "婚礼跟拍":
                tempID = 3;
                break;

            case "化妆造型":
                tempID = 4;
                break;

            case "数码后期":
                tempID = 5;
                break;

        }
        // A name matching none of the six cases leaves tempID at -1, no case below matches, and
        // the empty id is sent as is.
        String id = "";
        switch (tempID) {
            case 0:
                id = "25";
                break;

            case 1:
                id = "26";
                break;

            case 2:
                id = "27";
                break;

            case 3:
                id = "28";
                break;

            case 4:
                id = "29";
                break;

            case 5:
                id = "30";
                break;


        }
        params.put("id", id);
        OKHttpUtils httpUtils = new OKHttpUtils("adv/adv-data", LOADADTAG, params);
        httpUtils.postRequest(mHandler);
    }


    /**
     * Requests currentPage of the category; "tag" is sent only for tag ids other than "-1", so the
     * ad-first path never sends a tag.
     */
    protected void loadCategoryData() {
        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("page", "" + currentPage);
        if (!tagModel.getId().equals("-1")) {
            params.put("tag", tagModel.getName());
        }

        OKHttpUtils httpUtils = new OKHttpUtils("works/index", LOADCATEGORYDATA, params);
        httpUtils.postRequest(mHandler);
    }


    /**
     * Runs once per first-page reply and builds the whole grid: layout manager, spacing, adapter,
     * click routing, load-more listener and the second list.
     */
    private void setCategoryListModel(CategoryListModel categoryListModel) {

        this.mCategoryListModel = categoryListModel;

        int tt = 2;
        // With an ad, position 4 spans both of the 2 columns, so the ad fills a full row after two
        // rows of two works; without one, every item takes a single column.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adModel != null) {
                    if (4 == position) {
                        return 2;
                    }
                }

                return 1;
            }
        };
        // 这样设置后可以根据position来判断 横跨几个格子
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), tt);

        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        if (adModel == null) {
            // Both branches use 2 columns and 10dp spacing; the ad branch passes the extra value
            // 4, the same ad position the span lookup and click handler use.
            recyclerView.addItemDecoration(new AllCategoryGridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 10), true, 0));
        } else {
            recyclerView.addItemDecoration(new AllCategoryGridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 10), true, 0, 4));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter gets the model's list and the ad, which may be null, and decides from these
        // what each position shows.
        adapter = new CategoryListRvAdapter(getActivity(), mCategoryListModel.getList(), adModel);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        adapter.addListener(new CategoryListRvAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Turns a grid position into a list index. Without an ad they are equal; with one,
                // positions 0 to 3 map directly, 4 is the ad, and later positions shift down by
                // one, so position 6 opens the work at index 5.
                if (adModel == null) {
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position).getId(), 1)
                    ;
                } else if (position < 4) {
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position).getId(), 1)
                    ;
                } else if (position == 4) {//处理广告位

                    // Ad action is chosen by type; a type not listed here makes the tap do
                    // nothing. "works" and "article" both open ContentActivity, with 1 and 2 as
                    // the third argument.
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
                    } else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel, getActivity());
                    }

                } else {
                    ContentActivity.show(getActivity(), mCategoryListModel.getList().get(position - 1).getId(), 1)
                    ;
                }
            }

        });

        // Builds the same request as loadCategoryData but for currentPage + 1, and leaves
        // currentPage unchanged until the reply arrives.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", categoryId);
                params.put("page", "" + (currentPage + 1));
                if (!tagModel.getId().equals("-1")) {
                    params.put("tag", tagModel.getName());
                }
                OKHttpUtils httpUtils = new OKHttpUtils("works/index", LOADMORE, params);
                httpUtils.postRequest(mHandler);
            }
        });
        // The second list is filled once from the first page's talent data; later pages do not
        // update it.
        peopleRv.setAdapter(new PeopleRvAdapterNew(getContext(), mCategoryListModel.getTalentPosition()));

    }


    /**
     * Appends one reply page to the shared list and redraws the whole adapter with
     * notifyDataSetChanged.
     */
    protected void addProduction(List<Production> productions) {
        if (productions != null && productions.size() > 0) {
            for (Production production : productions) {
                mCategoryListModel.getList().add(production);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            // A null or empty page is taken as the end, so the footer shows the no-more-data state
            // and stops asking for pages.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * The only step from the ad request to the works request; a null ad is allowed and means the
     * grid is built without an ad slot.
     */
    private void setAdModel(AdModel adModel) {
        this.adModel = adModel;
        loadCategoryData();
    }


    /**
     * Holds the fragment through a WeakReference, so messages still queued do not keep the
     * fragment in memory on their own.
     */
    private class MyHandler extends Handler {

        WeakReference<CategoryListFragment> mFragment;

        private MyHandler(CategoryListFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CategoryListFragment fragment = mFragment.get();
            switch (msg.what) {
                // Error replies carry the message text in msg.obj and the request code in
                // msg.arg1. Ad failures always fall back to setAdModel(null), whatever the text;
                // other failures show a toast only when there is text.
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
                    // Ends a running load-more as failed, so the footer does not keep spinning
                    // after an error.
                    if (RefreshState.Loading == fragment.refreshLayout.getState()) {
                        fragment.refreshLayout.finishLoadMore(false);
                    }

                    break;
                // The ad data must be a String; it is decrypted with segDecode and parsed, and a
                // non-String, a decrypt error or a parse error all fall back to no ad.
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


                // On a non-String payload or a decrypt or parse error only a log line is written,
                // and setCategoryListModel is not called, so no grid appears.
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
                            // Takes the page number from the reply rather than adding one, so the
                            // next load-more asks for the page after the one the server returned.
                            fragment.currentPage = categoryListModelMore.getPage();
                            fragment.addProduction(categoryListModelMore.getList());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.refreshLayout.finishLoadMore(false);
                        }
                    } else {
                        // A non-String payload is treated like an empty page, which ends paging.
                        fragment.addProduction(null);
                    }
                    break;
            }
        }

    }
}
