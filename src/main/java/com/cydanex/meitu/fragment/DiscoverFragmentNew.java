/*
 * Builds a two-column discovery grid in two network rounds, then pages through it on demand. The
 * site/index-two reply is decoded into a DiscoverModelNew and turned into a run of full-width
 * header rows, after which the works/star request for page 1 is posted. That reply is mapped to
 * Production rows, and only then are the grid layout, adapter and load-more listener set up; later
 * pages come back through the same handler and are appended. Every reply reaches MyHandler as a
 * Message code, and subscribeList together with the static currentPage is the state these steps
 * share.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.adpater.DiscoverRvAdapterNew;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.DayStarModel;
import com.cydanex.meitu.model.DiscoverModelNew;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.Subscribe;
import com.cydanex.meitu.model.User;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.GridSpacingItemDecorationNew;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragmentNew extends BaseFragment {
    /**
     * Message codes that route each posted request's reply to its branch in MyHandler; a code of
     * -1 is handled apart and carries an error text instead.
     */
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADDATASTAR = 1010;
    private static final int LOADMORESTAR = 1011;
    private RecyclerView discoverRv;
    private DiscoverRvAdapterNew adapter;
    /**
     * Static, so the last page read is shared by every instance of this class, not kept per
     * fragment.
     */
    private static int currentPage = 1;
    private DiscoverModelNew discoverModel;
    private SmartRefreshLayout refreshLayout;
    /**
     * Rows of the whole grid, headers first and products after; it stays null until the main model
     * arrives.
     */
    private List<Subscribe> subscribeList;
    private MyHandler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_new, container, false);
        // The handler must exist before loadMainData, since the request is handed mHandler to
        // reply to.
        mHandler = new MyHandler(this);
        initViews(view);
        loadMainData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        discoverRv = view.findViewById(R.id.rv_discover);
    }

    private void loadMainData() {
        OKHttpUtils http = new OKHttpUtils("site/index-two", LOADMAINDATA);
        http.postRequest(mHandler);
        // The dialog is hidden when the model is applied, on a -1 message, or when decoding the
        // main reply fails.
        showProgressDialog();
    }

    /**
     * Rebuilds subscribeList from scratch, so it must run before the product overload, which
     * appends to this list and counts its headers.
     */
    private void setDisCoverModel(DiscoverModelNew discoverModel) {
        hideProgressDialog();
        this.discoverModel = discoverModel;
        subscribeList = new ArrayList<>();
        // Header rows are added in a fixed order: banner (5), categories (0), optional top ad (7),
        // optional sample list (9), image-text block (8), optional middle ad (7), optional
        // recommendation block (6), and the type 3 title row.
        Subscribe banner = new Subscribe();
        banner.setType(5);
        banner.setObject(this.discoverModel.getBanner());
        subscribeList.add(banner);
        Subscribe cate = new Subscribe();
        cate.setType(0);
        cate.setObject(this.discoverModel.getCategorys());
        subscribeList.add(cate);
        if (discoverModel.getAdInfo1() != null) {
            Subscribe topAd = new Subscribe();
            topAd.setType(7);
            topAd.setObject(this.discoverModel.getAdInfo1());
            subscribeList.add(topAd);
        }
        if (discoverModel.getSampleList() != null) {
            Subscribe master = new Subscribe();
            master.setType(9);
            master.setObject(this.discoverModel.getSampleList());
            subscribeList.add(master);
        }
        Subscribe cate2 = new Subscribe();
        cate2.setType(8);
        // A missing list becomes empty, and a list of three or more is cut to its first two items
        // by subList(0, 2); with 5 items only items 0 and 1 are kept, with 2 items both are kept.
        cate2.setObject(this.discoverModel.getPimgText() == null ?
                new ArrayList<>() :
                this.discoverModel.getPimgText().size() < 3 ?
                        this.discoverModel.getPimgText() :
                        this.discoverModel.getPimgText().subList(0, 2));
        subscribeList.add(cate2);
        if (this.discoverModel.getAdInfo2() != null) {
            Subscribe midAd = new Subscribe();
            midAd.setType(7);
            midAd.setObject(this.discoverModel.getAdInfo2());
            subscribeList.add(midAd);
        }
        if (this.discoverModel.getAinfo() != null) {
            Subscribe hotRecommend = new Subscribe();
            hotRecommend.setType(6);
            hotRecommend.setObject(this.discoverModel.getAinfo());
            subscribeList.add(hotRecommend);
        }
        // This title row closes the headers; every row added after it is a type 4 product.
        Subscribe discoverNow = new Subscribe();
        discoverNow.setType(3);
        discoverNow.setObject("每日星作");
        subscribeList.add(discoverNow);
        // Page 1 of the star works is requested only here, so subscribeList already exists when
        // the LOADDATASTAR reply calls the product overload.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        OKHttpUtils http = new OKHttpUtils("works/star", LOADDATASTAR, params);
        http.postRequest(mHandler);
    }

    /**
     * Appends the first page of products and then builds the grid, adapter and load-more listener,
     * so none of these exist until this runs.
     */
    private void setDisCoverModel(List<Production> productionList) {
        currentPage = 1;
        // topCount is the number of header rows: 4 when every optional block is absent, and up to
        // 8 when all four are present.
        int topCount = subscribeList.size();
        for (int i = 0; i < productionList.size(); i++) {
            Production p = productionList.get(i);
            Subscribe subscribe = new Subscribe();
            subscribe.setType(4);
            subscribe.setObject(p);
            subscribeList.add(subscribe);
        }
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Products (type 4) take one of the two spans, so they sit two per row; every
                // header row takes both spans and fills the width.
                if (adapter.getItemViewType(position) == 4) {
                    return 1;
                } else {
                    return 2;
                }
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        // The decoration is given 2 columns, 15dp converted to pixels, true, and topCount, so it
        // knows how many leading rows are headers.
        discoverRv.addItemDecoration(new GridSpacingItemDecorationNew(2, PublicTools.dip2px(getActivity(), 15), true, topCount));
        discoverRv.setHasFixedSize(true);
        discoverRv.setLayoutManager(layoutManager);
        adapter = new DiscoverRvAdapterNew(getActivity(), subscribeList);
        // RecyclerView only accepts setHasStableIds while the adapter has no observers, so this
        // call has to come before setAdapter.
        adapter.setHasStableIds(true);
        adapter.addListener(new DiscoverRvAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(Production production) {
                ContentActivity.show(getActivity(), production.getId(), 1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Map<String, String> params = new HashMap<>();
                // Asks for the page after the last one read; after page 1 this sends "2".
                params.put("page", "" + (currentPage + 1));
                OKHttpUtils http = new OKHttpUtils("works/star", LOADMORESTAR, params);
                http.postRequest(mHandler);
            }
        });
        discoverRv.setAdapter(adapter);
    }

    /**
     * Appends a later page of products; it ends the load-more spinner before it notifies the
     * adapter.
     */
    protected void addProduction(List<Production> list) {
        if (list != null && list.size() > 0) {
            refreshLayout.finishLoadMore();
            for (int i = 0; i < list.size(); i++) {
                Production p = list.get(i);
                Subscribe subscribe = new Subscribe();
                subscribe.setType(4);
                subscribe.setObject(p);
                subscribeList.add(subscribe);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A null or empty page tells the refresh layout that there is no more data, and
            // further load-more triggers stop.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Does the same as addProduction for star pages from LOADMORESTAR, but notifies the adapter
     * before it ends the load-more spinner.
     */
    private void addUser(List<Production> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Production p = list.get(i);
                Subscribe subscribe = new Subscribe();
                subscribe.setType(4);
                subscribe.setObject(p);
                subscribeList.add(subscribe);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Static and holding only a weak reference, so pending replies do not keep the fragment alive;
     * it is created in onCreateView, so messages run on that thread's looper.
     */
    private static class MyHandler extends Handler {
        WeakReference<DiscoverFragmentNew> mFragment;

        private MyHandler(DiscoverFragmentNew mFragment) {
            this.mFragment = new WeakReference<>(mFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A fragment that has already been collected drops the message.
            DiscoverFragmentNew fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.hideProgressDialog();
                    break;
                case LOADMAINDATA:
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    // Only String payloads are handled: segDecode first, then Gson. Any other
                    // payload is ignored, and the dialog stays up.
                    if (baseObject2.getData() instanceof String) {
                        try {
                            String data2 = RSAUtil.segDecode((String) baseObject2.getData());
                            DiscoverModelNew discoverModel = GsonUtil.fromJson(data2, DiscoverModelNew.class);
                            fragment.setDisCoverModel(discoverModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.hideProgressDialog();
                        }
                    }
                    break;
                case LOADDATASTAR:
                    BaseObject baseObject3 = (BaseObject) msg.obj;
                    if (baseObject3.getData() instanceof String) {
                        try {
                            String data3 = RSAUtil.segDecode((String) baseObject3.getData());
                            // Numbers inside the Map are Doubles from Gson; the "list" entry is
                            // parsed again into DayStarDataModel items and copied field by field
                            // into Production objects.
                            Map<String, Object> params = GsonUtil.fromJson(data3, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<DayStarModel.DayStarDataModel> list = GsonUtil.fromJson(params.get("list"), new TypeToken<ArrayList<DayStarModel.DayStarDataModel>>() {
                            }.getType());
                            List<Production> productionList = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Production production = new Production();
                                    production.setId(list.get(i).getId());
                                    production.setUid(list.get(i).getUid());
                                    User userInfo = new User();
                                    userInfo.setNickname(list.get(i).getNickname());
                                    production.setUserInfo(userInfo);
                                    production.setTitle(list.get(i).getTitle());
                                    production.setCover(list.get(i).getCover());
                                    production.setViewNum(list.get(i).getView_num());
                                    production.setAppWorkCornerMark(list.get(i).getAppWorkCornerMark());
                                    // contains uses Production's equals, so an item equal to one
                                    // already kept is dropped.
                                    if (!productionList.contains(production)) {
                                        productionList.add(production);
                                    }
                                }
                            }
                            fragment.setDisCoverModel(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // On failure the grid is still built with no products, so the
                            // load-more listener exists. This happens only when no adapter exists
                            // yet and the fragment is attached.
                            if (fragment.adapter == null && fragment.getActivity() != null) {
                                fragment.setDisCoverModel(new ArrayList<Production>());
                                // Page 1 never arrived, so the first load-more asks for it.
                                currentPage = 0;
                            }
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> params = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<Production> list = GsonUtil.fromJson(params.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            currentPage = Integer.parseInt((String) params.get("page"));
                            fragment.addProduction(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    } else {
                        fragment.addProduction(null);
                    }
                    break;
                case LOADMORESTAR:
                    BaseObject baseObject4 = (BaseObject) msg.obj;
                    if (baseObject4.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject4.getData());
                            Map<String, Object> params = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<DayStarModel.DayStarDataModel> list = GsonUtil.fromJson(params.get("list"), new TypeToken<ArrayList<DayStarModel.DayStarDataModel>>() {
                            }.getType());
                            // Going through toString and Double accepts the page as either a
                            // number or a numeric string, so 2.0 or "2" both give 2.
                            currentPage = new Double(params.get("page").toString()).intValue();
                            MyLog.e("page", "" + currentPage);
                            List<Production> productionList = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    Production production = new Production();
                                    production.setId(list.get(i).getId());
                                    production.setUid(list.get(i).getUid());
                                    User userInfo = new User();
                                    userInfo.setNickname(list.get(i).getNickname());
                                    production.setUserInfo(userInfo);
                                    production.setTitle(list.get(i).getTitle());
                                    production.setCover(list.get(i).getCover());
                                    production.setViewNum(list.get(i).getView_num());
                                    production.setAppWorkCornerMark(list.get(i).getAppWorkCornerMark());
                                    if (!productionList.contains(production)) {
                                        productionList.add(production);
                                    }
                                }
                            }
                            // addUser ends the load-more spinner whether the list holds products
                            // or is empty.
                            fragment.addUser(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // Marks the load-more as failed. If parsing failed before the page was
                            // read, currentPage is unchanged and the next load-more asks for the
                            // same page again.
                            fragment.refreshLayout.finishLoadMore(false);
                        }
                    } else {
                        fragment.addUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
