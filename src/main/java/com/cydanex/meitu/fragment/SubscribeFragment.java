/*
 * Shows the subscription feed of works in a vertical list with pull-to-refresh and paging,
 * filtered by a tag where "全部" means no filter. A first-page request posts page 1 of
 * "subscribe/works". MyHandler decodes the reply and builds a display list that mixes ad rows and
 * a people row in among the works. setSubscribeList installs that list, and setMenuList hands the
 * tag list to the home fragment once per refresh. Paging posts the page after currentPage and
 * appends the results, loadData switches the tag from outside, and finishLoad stops whichever
 * indicator is running when a request fails.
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
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.SubscribeRvAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.SubscribeMenu;
import com.cydanex.meitu.model.User;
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

/**
 * 作品页面
 */

public class SubscribeFragment extends Fragment {

    RecyclerView subscribeRv;
    int currentPage = 1;
    private final static int LOADMAINDATA = 1000;
    private final static int LOADMORE = 1001;
    MyHandler mHandler;
    SmartRefreshLayout refreshLayout;
    /**
     * Found by the tag "home" in onCreateView, and receives the tag menu from setMenuList.
     */
    HomeFragment_old homeFragment;
    List<Production> mDataList;
    SubscribeRvAdapter subscribeRvAdapter;
    /**
     * "全部" is the unfiltered value: it is left out of requests, and pull-to-refresh resets to it.
     */
    String tag = "全部";
    /**
     * True at creation and after pull-to-refresh, and cleared once the menu is sent, so switching
     * tags through loadData does not resend the menu.
     */
    boolean needRefreshMenu = true;
    List<User> mPeopleList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        // The lookup goes through the activity's support fragment manager, and only a
        // HomeFragment_old instance is kept.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment_old)
            homeFragment = (HomeFragment_old) fragment;
        // The handler must exist before loadMainData posts with it.
        mHandler = new MyHandler(this);
        initViews(view);
        loadMainData();
        return view;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        subscribeRv = view.findViewById(R.id.rv_production);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh drops the tag filter and asks for the menu to be sent again.
                needRefreshMenu = true;
                tag = "全部";
                loadMainData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });
    }

    /**
     * An inner class, so the -1 branch can reach the fragment as SubscribeFragment.this, which is
     * the same object held in mFragment.
     */
    private class MyHandler extends Handler {

        WeakReference<SubscribeFragment> mFragment;

        private MyHandler(SubscribeFragment subscribeFragment) {
            mFragment = new WeakReference<>(subscribeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SubscribeFragment fragment = mFragment.get();
            switch (msg.what) {
                // Failure reply: msg.obj may carry a message to toast, and finishLoad stops
                // whichever indicator is running.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    SubscribeFragment.this.finishLoad();
                    break;
                case LOADMAINDATA:
                    BaseObject base = (BaseObject) msg.obj;
                    if (base.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode((String) base.getData());
                            Map<String, Object> data = GsonUtil.fromJson(decode,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            List<Production> list = GsonUtil.fromJson(data.get("list"), new TypeToken<ArrayList<Production>>() {
                            }.getType()); //全部作品
                            List<String> utags = GsonUtil.fromJson(data.get("utags"), new TypeToken<ArrayList<String>>() {
                            }.getType());
                            List<User> talentPosition = GsonUtil.fromJson(data.get("talentPosition"), new TypeToken<ArrayList<User>>() {
                            }.getType());
                            List<Production> listTemp = new ArrayList<>();
                            // Three optional ads, each parsed only when its key is present in the
                            // reply.
                            AdModel ad, ad1, ad2;
                            if (data.get("advData") != null)
                                ad = GsonUtil.fromJson(data.get("advData"), AdModel.class);
                            else
                                ad = null;
                            if (data.get("advData1") != null)
                                ad1 = GsonUtil.fromJson(data.get("advData1"), AdModel.class);
                            else
                                ad1 = null;
                            if (data.get("advData2") != null)
                                ad2 = GsonUtil.fromJson(data.get("advData2"), AdModel.class);
                            else
                                ad2 = null;
                            // The layout for 7 works w0 to w6, with all ads and talents present,
                            // is: w0, advData1, w1, advData2, w2, advData, w3, w4, people row, w5,
                            // w6. An ad shows only if the work it follows exists, so with 2 works
                            // advData is never shown.
                            if (list == null)
                                list = new ArrayList<>();
                            if (list.size() > 0) {
                                listTemp.add(list.get(0));
                                if (ad1 != null) {
                                    Production temp = new Production();
                                    temp.setAdModel(ad1);
                                    listTemp.add(temp);
                                }
                            }
                            if (list.size() > 1) {
                                listTemp.add(list.get(1));
                                if (ad2 != null) {
                                    Production temp = new Production();
                                    temp.setAdModel(ad2);
                                    listTemp.add(temp);
                                }
                            }
                            if (list.size() > 2) {
                                listTemp.add(list.get(2));
                                if (ad != null) {
                                    Production temp = new Production();
                                    temp.setAdModel(ad);
                                    listTemp.add(temp);
                                }
                            }
                            // Math.min keeps short lists from throwing. With 2 works this is
                            // subList(2, 2), which is empty.
                            listTemp.addAll(list.subList(Math.min(3, list.size()), Math.min(5, list.size())));
                            // The people row needs more than five works; with exactly five, it is
                            // left out.
                            if (list.size() > 5) {
                                Production production = new Production();
                                // A placeholder Production that carries only the talentPosition
                                // list instead of a work.
                                production.setmPeopleList(talentPosition);
                                listTemp.add(production);
                            }
                            listTemp.addAll(list.subList(Math.min(5, list.size()), list.size()));
                            fragment.setSubscribeList(listTemp);//加载主页列表
                            fragment.setMenuList(utags);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // On failure, the list already on screen stays and only the indicator
                            // is stopped.
                            fragment.finishLoad();
                        }
                    } else {
                        // A non-string payload shows an empty list.
                        fragment.setSubscribeList(new ArrayList<Production>());
                    }
                    break;
                case LOADMORE:
                    BaseObject obj = (BaseObject) msg.obj;
                    if (obj.getData() instanceof String) {
                        try {
                            String decode = RSAUtil.segDecode((String) obj.getData());
                            Map<String, Object> data = GsonUtil.fromJson(decode,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            List<Production> listTemp = GsonUtil.fromJson(data.get("list"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            // "page" must be a numeric string; otherwise the catch stops the
                            // indicator and the batch is dropped.
                            fragment.currentPage = Integer.parseInt((String) data.get("page"));
                            fragment.addProduction(listTemp);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.finishLoad();
                        }
                    } else {//加载更多
                        fragment.addProduction(null);
                    }
                    break;
            }
        }
    }

    /**
     * The selected menu's title becomes the tag, and the first page is reloaded.
     */
    public void loadData(SubscribeMenu subscribeMenu) {
        tag = subscribeMenu.getTile();
        loadMainData();
    }

    /**
     * 加载主页数据
     */
    protected void loadMainData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        if (!"全部".equals(tag))
            params.put("tag", tag);
        OKHttpUtils httpUtils = new OKHttpUtils("subscribe/works", LOADMAINDATA, params);
        httpUtils.postRequest(mHandler);
    }

    private void loadMoreData() {
        Map<String, String> params = new HashMap<>();
        // With currentPage 1 this asks for "2", using the same tag filter as the first page.
        params.put("page", (currentPage + 1) + "");
        if (!"全部".equals(tag))
            params.put("tag", tag);
        OKHttpUtils httpUtils = new OKHttpUtils("subscribe/works", LOADMORE, params);
        httpUtils.postRequest(mHandler);
    }

    /**
     * Each first page resets paging, clears an earlier no-more-data state, so load-more works
     * again, and installs a new layout manager and adapter. Only when it ends a pull-to-refresh
     * does it also stop the refresh indicator.
     */
    @SuppressLint("WrongConstant")
    private void setSubscribeList(List<Production> productions) {
        // The list is held by reference and shared with the adapter, so addProduction and
        // closeAdClick change what is shown.
        mDataList = productions;
        currentPage = 1;
        if (RefreshState.Refreshing == refreshLayout.getState()) {
            refreshLayout.finishRefresh();
        }
        refreshLayout.resetNoMoreData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subscribeRv.setLayoutManager(layoutManager);
        subscribeRvAdapter = new SubscribeRvAdapter(getContext(), mDataList);
        subscribeRv.setAdapter(subscribeRvAdapter);
        // Ad taps are routed by their type string; unknown types do nothing.
        subscribeRvAdapter.addListener(new SubscribeRvAdapter.OnItemOptionClickListener() {
            @Override
            public void gotoAd(@NotNull AdModel adModel, int pos) {
                if (adModel != null) {
                    if ("user".equals(adModel.getType())) {
                        MyHomePageActivity.show(getActivity(), adModel.getId());
                    } else if ("works".equals(adModel.getType())) {
                        // Works and articles both open ContentActivity, differing only in the
                        // second argument.
                        ContentActivity.show(getActivity(), adModel.getId(), 1);
                    } else if ("activity".equals(adModel.getType())) {
                        ActiveDetailActivity.show(getActivity(), adModel.getId(), adModel.getTitle());
                    } else if ("h5".equals(adModel.getType())) {
                        ActiveWebActivity.show(getActivity(), adModel);
                    } else if ("article".equals(adModel.getType())) {
                        ContentActivity.show(getActivity(), adModel.getId(), 2);
                    } else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel, getActivity());
                    }
                }
            }

            @Override
            public void closeAdClick(@NotNull AdModel adModel, int pos) {
                // Removes the ad row at pos and animates its removal, then rebinds the rows from
                // pos on so that they pick up their shifted positions.
                mDataList.remove(pos);
                subscribeRvAdapter.notifyItemRemoved(pos);
                subscribeRvAdapter.notifyItemRangeChanged(pos, mDataList.size());
            }

            @Override
            public void gotoDetail(@NotNull Production production) {
                ContentActivity.show(getActivity(), production.getId(), 1);
            }
        });
    }

    /**
     * Sends the tag menu to the home fragment at most once per creation or pull-to-refresh.
     */
    private void setMenuList(List<String> list) {
        if (needRefreshMenu) {
            homeFragment.setMenuList(list);
            needRefreshMenu = false;
        }
    }

    /**
     * A null or empty batch marks the end of results; otherwise the batch is appended and the
     * whole adapter is refreshed.
     */
    private void addProduction(List<Production> s) {
        if (s != null && s.size() > 0) {
            mDataList.addAll(s);
            subscribeRvAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Stops the refresh or load-more indicator, whichever is active; if neither is active it does
     * nothing.
     */
    private void finishLoad() {
        if (RefreshState.Refreshing == refreshLayout.getState()) {
            refreshLayout.finishRefresh();
        } else if (RefreshState.Loading == refreshLayout.getState()) {
            refreshLayout.finishLoadMore();
        }
    }
}
