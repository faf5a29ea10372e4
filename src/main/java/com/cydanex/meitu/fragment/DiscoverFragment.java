/*
 * Builds a two-column discovery feed from the site/index-new response and extends it with pages
 * from works/hviews. loadMainData posts the request and shows a progress dialog. MyHandler decodes
 * the reply into a DiscoverModel, and setDisCoverModel flattens it into a list of Subscribe rows
 * tagged with type codes. setDisCoverModel then sets a span lookup and spacing that make the
 * leading section rows full-width and the product rows half-width, and only after that installs
 * the load-more listener. addProduction appends each load-more reply, and currentPage advances
 * only from the page value the server returns.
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
import com.cydanex.meitu.adpater.DiscoverRvAdapter;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.DiscoverModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.Subscribe;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragment extends BaseFragment {
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001;

    /**
     * Kept after the main load, because the span lookup checks its three optional parts on every
     * layout pass.
     */
    private DiscoverModel discoverModel;
    /**
     * Passed to DiscoverRvAdapter. addProduction appends to this same list before calling
     * notifyDataSetChanged, and the span lookup reads its size live.
     */
    private List<Subscribe> subscribeList;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView discoverRv;
    private DiscoverRvAdapter adapter;
    private MyHandler mHandler;
    /**
     * The last page the server confirmed. Load-more asks for currentPage + 1, and this field
     * changes only when a reply's page is parsed, so a failed request asks for the same page
     * again. Example: at 1 the request sends "2", and a reply with page "2" makes the next request
     * send "3".
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_discover, container, false);

        // Created before loadMainData so the request has a reply target.
        mHandler = new MyHandler(this);

        initViews(v);

        loadMainData();

        return v;
    }

    protected void initViews(View v) {
        refreshLayout = v.findViewById(R.id.layout_refresh);

        discoverRv = v.findViewById(R.id.rv_discover);
    }

    private void loadMainData() {
        // The main load sends no page parameter. The dialog is hidden by setDisCoverModel, or by
        // the error and failure paths in MyHandler.
        new OKHttpUtils("site/index-new", LOADMAINDATA).postRequest(mHandler);
        showProgressDialog();
    }

    /**
     * Row order is fixed: banner (type 5), categories (0), first ad (7, optional), pimgText (8),
     * second ad (7, optional), ainfo (6, optional), htalents (1), porgs (2), a type 3 row, then
     * one type 4 row per hwlist entry. That gives 6 to 9 section rows. The last section row
     * therefore sits at index 5 plus the number of optional parts present.
     */
    private void setDisCoverModel(DiscoverModel discoverModel) {
        hideProgressDialog();
        this.discoverModel = discoverModel;

        subscribeList = new ArrayList<>();

        Subscribe s0 = new Subscribe();
        s0.setType(5);
        s0.setObject(this.discoverModel.getBanner());
        subscribeList.add(s0);

        Subscribe s1 = new Subscribe();
        s1.setType(0);
        s1.setObject(this.discoverModel.getCategorys());
        subscribeList.add(s1);

        if (this.discoverModel.getAdInfo1() != null) {
            Subscribe s = new Subscribe();
            s.setType(7);
            s.setObject(this.discoverModel.getAdInfo1());
            subscribeList.add(s);
        }

        Subscribe s2 = new Subscribe();
        s2.setType(8);
        s2.setObject(this.discoverModel.getPimgText());
        subscribeList.add(s2);

        if (this.discoverModel.getAdInfo2() != null) {
            Subscribe s = new Subscribe();
            s.setType(7);
            s.setObject(this.discoverModel.getAdInfo2());
            subscribeList.add(s);
        }

        if (this.discoverModel.getAinfo() != null) {
            Subscribe s = new Subscribe();
            s.setType(6);
            s.setObject(this.discoverModel.getAinfo());
            subscribeList.add(s);
        }

        Subscribe s3 = new Subscribe();
        s3.setType(1);
        s3.setObject(this.discoverModel.getHtalents());
        subscribeList.add(s3);

        Subscribe s4 = new Subscribe();
        s4.setType(2);
        s4.setObject(this.discoverModel.getPorgs());
        subscribeList.add(s4);

        Subscribe s5 = new Subscribe();
        s5.setType(3);
        // This row carries a null object, so only its type sets it apart from the others.
        s5.setObject(null);
        subscribeList.add(s5);

        //others
        for (Production production : this.discoverModel.getHwlist()) {
            Subscribe s = new Subscribe();
            s.setType(4);
            s.setObject(production);
            subscribeList.add(s);
        }

        // Section rows span both columns and productions span one. The boundary is the index of
        // the last section row, set by how many of adInfo1, adInfo2 and ainfo are non-null: three
        // gives 8, two gives 7, one gives 6, none gives 5. Example: with only adInfo2 the rows are
        // banner 0, categories 1, pimgText 2, ad 3, htalents 4, porgs 5 and the type 3 row 6.
        // Positions up to 6 span both columns, and the first production at 7 takes one.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (discoverModel.getAdInfo1() != null && discoverModel.getAdInfo2() != null && discoverModel.getAinfo() != null) {
                    // A position equal to subscribeList.size() is one past the last list row and
                    // is also given full width. Because the size is read live, each appended page
                    // moves that position.
                    if (position <= 8 || position == subscribeList.size())
                        return 2;
                    else
                        return 1;
                } else if ((discoverModel.getAdInfo1() != null && discoverModel.getAdInfo2() != null && discoverModel.getAinfo() == null) ||
                        discoverModel.getAdInfo1() == null && discoverModel.getAdInfo2() != null && discoverModel.getAinfo() != null ||
                        discoverModel.getAdInfo1() != null && discoverModel.getAdInfo2() == null && discoverModel.getAinfo() != null) {
                    if (position <= 7 || position == subscribeList.size())
                        return 2;
                    else
                        return 1;
                } else if ((discoverModel.getAdInfo1() != null && discoverModel.getAdInfo2() == null && discoverModel.getAinfo() == null) ||
                        discoverModel.getAdInfo1() == null && discoverModel.getAdInfo2() != null && discoverModel.getAinfo() == null ||
                        discoverModel.getAdInfo1() == null && discoverModel.getAdInfo2() == null && discoverModel.getAinfo() != null) {
                    if (position <= 6 || position == subscribeList.size())
                        return 2;
                    else
                        return 1;
                } else {
                    if (position <= 5 || position == subscribeList.size())
                        return 2;
                    else
                        return 1;
                }

            }
        };

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

        // The spacing decoration receives the same last-section index as the span lookup, picked
        // by the same count of non-null optional parts. It is added once for each call of this
        // method.
        if (this.discoverModel.getAdInfo1() != null && this.discoverModel.getAdInfo2() != null && this.discoverModel.getAinfo() != null)
            discoverRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 15), true, 8));
        else if (
                (this.discoverModel.getAdInfo1() != null && this.discoverModel.getAdInfo2() != null && this.discoverModel.getAinfo() == null) ||
                        this.discoverModel.getAdInfo1() == null && this.discoverModel.getAdInfo2() != null && this.discoverModel.getAinfo() != null ||
                        this.discoverModel.getAdInfo1() != null && this.discoverModel.getAdInfo2() == null && this.discoverModel.getAinfo() != null) {
            discoverRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 15), true, 7));
        } else if (this.discoverModel.getAdInfo1() != null && this.discoverModel.getAdInfo2() == null && this.discoverModel.getAinfo() == null ||
                this.discoverModel.getAdInfo1() == null && this.discoverModel.getAdInfo2() != null && this.discoverModel.getAinfo() == null ||
                this.discoverModel.getAdInfo1() == null && this.discoverModel.getAdInfo2() == null && this.discoverModel.getAinfo() != null) {
            discoverRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 15), true, 6));
        } else
            discoverRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 15), true, 5));


        discoverRv.setHasFixedSize(true);

        discoverRv.setLayoutManager(gridLayoutManager);

        adapter = new DiscoverRvAdapter(getActivity(), subscribeList);
        adapter.setHasStableIds(true);
        // Opens ContentActivity for the tapped production's id, with a fixed last argument of 1.
        adapter.addListener(new DiscoverRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Production production) {
                ContentActivity.show(getActivity(),production.getId(),1);
            }
        });

        // Installed only after the main data arrives, so load-more cannot fire before
        // subscribeList and the adapter exist.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Map<String, String> params = new HashMap<>();
                // Example: with currentPage 3 this sends page "4". currentPage itself is not
                // touched until the reply is parsed.
                params.put("page", (currentPage + 1) + "");
                new OKHttpUtils("works/hviews", LOADMORE, params).postRequest(mHandler);
            }
        });
        discoverRv.setAdapter(adapter);
    }

    /**
     * Empty or null input ends paging with finishLoadMoreWithNoMoreData. Otherwise the new
     * products are appended as type 4 rows, the load-more state is finished and the whole adapter
     * is refreshed.
     */
    protected void addProduction(List<Production> productions) {
        if (productions != null && productions.size() > 0) {
            refreshLayout.finishLoadMore();
            for (Production production1 : productions) {
                Subscribe s6 = new Subscribe();
                s6.setType(4);
                s6.setObject(production1);
                subscribeList.add(s6);
            }

            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Static and holding the fragment weakly, so queued replies do not keep a destroyed fragment
     * alive. A message that arrives after the fragment is collected is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<DiscoverFragment> mFragment;

        private MyHandler(DiscoverFragment fragment) {
            mFragment = new WeakReference<DiscoverFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoverFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Error path. msg.obj is a String shown as a toast unless it is empty, and the
                // progress dialog is hidden whichever request failed.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    fragment.hideProgressDialog();
                    break;
                case LOADMAINDATA:  //主数据
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Non-String data, and any decode or parse failure, only hides the dialog and
                    // leaves the feed empty.
                    if (baseObject.getData() instanceof String) {
                        try {
                            DiscoverModel model = GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject.getData()), DiscoverModel.class);
                            fragment.setDisCoverModel(model);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.hideProgressDialog();
                        }
                    } else {
                        fragment.hideProgressDialog();
                    }
                    break;
                case LOADMORE:

                    baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            // The reply is read as a generic map so that "lists" and "page" can be
                            // taken separately. "lists" is then converted again into Production
                            // objects.
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) baseObject.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<Production> productions = GsonUtil.fromJson(map.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            // Gson turns JSON numbers in an Object map into Double, so page must
                            // arrive as a JSON string. Otherwise the cast throws, the failure is
                            // logged, and load-more is finished as failed.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addProduction(productions);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // Reports this load-more as failed. currentPage is left as it was, so
                            // the next attempt asks for the same page.
                            fragment.refreshLayout.finishLoadMore(false);
                        }
                    } else {
                        // Non-String data is treated like an empty page, which ends paging.
                        fragment.addProduction(null);
                    }

                    break;
            }
        }
    }
}
