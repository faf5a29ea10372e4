/*
 * Shows a two-column ranking grid of works, filled by two chained POST requests whose replies come
 * back through a static Handler. loadMainData sends the period chosen by tag to heat/pworks. The
 * LOADDATA reply is decrypted into the static productions list and then sends heat/works, whose
 * LOADAFFR reply carries up to two ads. The handler places those ads after the third and seventh
 * works and picks a span lookup so each ad row fills both columns. setDataList then prepends a
 * header row and installs a fresh adapter and listeners; the static ad fields and the
 * hasOne/hasTwo flags are shared by that reply, pull-to-refresh and ad closing.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.DayStarActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.adpater.HotRvAdapter;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.model.SubscribeMenu;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.GridSpacingItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotFragment extends BaseFragment {

    SwipeRefreshLayout swLayout;
    /**
     * Static so the static MyHandler can reach the grid directly; each onCreateView overwrites it
     * with the newest view's RecyclerView.
     */
    static RecyclerView hotRv;
    List<Production> mDataList;
    /**
     * Works from the last heat/pworks reply, kept without ads so the ad-failure and non-string
     * branches can redisplay them; a LOADDATA reply must have set it before any LOADAFFR reply
     * uses it.
     */
    static private List<Production> productions;
    HotRvAdapter adapter;
    HomeFragment_new homeFragment;
    /**
     * Ads parsed from the advData1 and advData2 keys of the heat/works reply.
     */
    static AdModel adInfo;
    static AdModel adInfo2;
    /**
     * hasOne and hasTwo record whether the first or second ad row is in the list; closing an ad
     * clears its flag, and the span lookups read the flags to find where the remaining ad sits.
     */
    static boolean hasOne;
    static boolean hasTwo;
    /**
     * Replaced on every onCreateView; the LOADDATA branch posts the follow-up request to whatever
     * handler this holds at that moment.
     */
    static MyHandler mHandler;

    /**
     * What-codes that tell the handler which request a reply answers; a failure arrives as -1, and
     * arg1 is compared with LOADAFFR to tell whether the ad request failed.
     */
    private final static int LOADDATA = 1000;
    private final static int LOADAFFR = 1001;
    /**
     * Selected ranking period; loadMainData and setDataList compare it with the same three
     * literals, so any other menu title sends no day parameter and leaves the header's time label
     * unset.
     */
    String tag="日榜";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        // Created before loadMainData so the first reply has a handler bound to this fragment.
        mHandler = new MyHandler(this);
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment_new){
            homeFragment = (HomeFragment_new)fragment;
        }
        // initViews must run before loadMainData because every reply uses swLayout and hotRv.
        initViews(view);
        loadMainData();
        return view;
    }

    protected void initViews(View view) {
        swLayout = view.findViewById(R.id.swLayout);
        hotRv = view.findViewById(R.id.rv_hot);
        mDataList = new ArrayList<>();
        GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int i) {
                // Default layout assumes both ads: header at 0, works at 1 to 3, first ad at 4,
                // four works at 5 to 8, second ad at 9; those two positions take both columns.
                return i == 4 || i == 9 ? 2 : 1;
            }
        };
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        // Two columns with a 1dp gap converted to pixels for the screen density.
        hotRv.addItemDecoration(new GridSpacingItemDecoration(2, PublicTools.dip2px(getActivity(), 1), true, 0));
        hotRv.setLayoutManager(gridLayoutManager);
        ((DefaultItemAnimator) hotRv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void loadData(SubscribeMenu menu) {
        // Takes the period from the menu title and refetches; the reply installs a new adapter in
        // place of the old one.
        tag=menu.getTile();
        loadMainData();
    }

    public void scrollToTop() {
        hotRv.scrollToPosition(0);
    }

    protected void loadMainData() {

        Map<String, String> map = new HashMap<String, String>();
        // The three rankings send day as 0, 7 or 30.
        if (tag.equals("日榜")) {
            map.put("day", "0");
        } else if (tag.equals("周榜")) {
            map.put("day", "7");
        } else if (tag.equals("月榜")) {
            map.put("day", "30");
        }
        // Only the works list is requested here; its LOADDATA reply sends the ad request.
        new OKHttpUtils("heat/pworks", LOADDATA, map).postRequest(mHandler);
    }

    protected void setDataList(List<Production> list) {
        // A new list on every load, so the positions used in onItemClick and closeAdClick refer to
        // the list given to the newest adapter.
        mDataList = new ArrayList<>();
        // Header row holding only a time label; it shifts every work down by one, which is why ads
        // land at 4 and 9 rather than 3 and 8.
        Production production = new Production();
        if (tag.equals("日榜")) {
            production.setAddTime("今日");
        } else if (tag.equals("周榜")) {
            production.setAddTime("7天");
        }else if (tag.equals("月榜")) {
            production.setAddTime("30天");
        }
        mDataList.add(production);
        mDataList.addAll(list);
        if (swLayout.isRefreshing()) {
            swLayout.setRefreshing(false);
        }
        // A new adapter per load, so addListener must run again to attach the click callbacks to
        // it.
        adapter = new HotRvAdapter(getActivity(), mDataList);
        hotRv.setAdapter(adapter);
        addListener();
    }

    protected void addListener() {
        swLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before reloading, the flags and the lookup are reset to the both-ads layout; the
                // LOADAFFR reply then replaces them to match the ads actually returned.
                if (adInfo!=null)
                    hasOne=true;
                if (adInfo2!=null)
                    hasTwo=true;

                GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                    @Override public int getSpanSize(int i) {
                        return i == 4 || i == 9 ? 2 : 1;
                    }
                };
                ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);

                loadMainData();
            }
        });
        adapter.addListener(new HotRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Production production) {
                // A position of -1 opens the daily star page instead of indexing the list.
                if(position == -1 ){
                    DayStarActivity.show(getActivity());
                }else{
                    // Other positions index mDataList, which includes the header at 0 and any ad
                    // rows.
                    ContentActivity.show(getActivity(), mDataList.get(position).getId(), 1);
                }

            }

            @Override
            public void closeAdClick(AdModel adModel, int postion) {
                // Removing the row shifts every later position down by one; the range change
                // rebinds the rows from there to the end.
                mDataList.remove(postion);
                adapter.notifyItemRemoved(postion);
                adapter.notifyItemRangeChanged(postion, mDataList.size());

                // Position 4 is the first ad; once it is gone the second ad moves from 9 to 8, so
                // only 8 may span two columns, and only while that ad still exists.
                if (postion==4) {
                    hasOne=false;

                    GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                        @Override public int getSpanSize(int i) {
                            return i == 8 && hasTwo && adInfo2 != null ? 2 : 1;
                        }
                    };
                    ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                }

                // The second ad sits at 9 while the first is present and at 8 after the first was
                // closed; closing it leaves only position 4 wide, if the first ad remains.
                if ((postion==9&&hasOne) || (postion==8&&!hasOne)){
                    hasTwo=false;

                    GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                        @Override public int getSpanSize(int i) {
                            return i == 4 && hasOne && adInfo != null ? 2 : 1;
                        }
                    };
                    ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                }
            }

            @Override
            public void gotoAd(AdModel adModel, int postion) {
                // Logs the ad as JSON, then opens a screen by its type; a null ad or a type not
                // listed here does nothing.
                MyLog.Log(GsonUtil.toJson(adModel));
                if (adModel!=null) {
                    // works and article both open ContentActivity, passing 1 and 2 respectively as
                    // the last argument.
                    if ("user".equals(adModel.getType())) {
                        MyHomePageActivity.show(getActivity(), adModel.getId());
                    } else if ("works".equals(adModel.getType())) {
                        ContentActivity.show(getActivity(), adModel.getId(), 1);
                    } else if ("activity".equals(adModel.getType())) {
                        ActiveDetailActivity.show(getActivity(), adModel.getId(),adModel.getTitle());
                    } else if ("h5".equals(adModel.getType())) {
                        ActiveWebActivity.show(getActivity(), adModel);
                    } else if ("article".equals(adModel.getType())) {
                        ContentActivity.show(getActivity(), adModel.getId(), 2);
                    } else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel, getActivity());
                    }

                }
            }
        });
    }

    // 此处要声明为静态，否则会造成activity内存泄漏
    private static class MyHandler extends Handler {

        WeakReference<HotFragment> mFragment;

        // 此处使用弱引用防止内存泄漏
        private MyHandler(HotFragment fragment) {
            mFragment = new WeakReference<HotFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment was collected is dropped.
            HotFragment hotFragment = mFragment.get();
            if (hotFragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // An empty message shows no toast, but the spinner still stops.
                    if(!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(hotFragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    hotFragment.swLayout.setRefreshing(false);
                    // A failed ad request still shows the works it followed, with no ads between them.
                    if (msg.arg1 == LOADAFFR) {
                        ((GridLayoutManager) hotRv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                        hotFragment.setDataList(productions);
                    }
                    break;
                case LOADDATA:
                    // The data is an encrypted string; segDecode turns it into JSON whose list key
                    // holds the works.
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            Map<String,Object> resultList = GsonUtil.fromJson(RSAUtil.segDecode((String)baseObject.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            // Stored before the ad request is sent so both the ad reply and its
                            // failure path can reuse the plain list.
                            productions = GsonUtil.fromJson(resultList.get("list"),(new TypeToken<ArrayList<Production>>() {}).getType());
                            // Posts to the static mHandler rather than this handler, so the ad
                            // reply goes to the newest view's handler.
                            new OKHttpUtils("heat/works", LOADAFFR, new HashMap<String, String>()).postRequest(mHandler);
                        } catch (Exception e) {
                            // If decoding fails the ad request is never sent and the grid keeps
                            // what it showed.
                            MyLog.e("解密失败", e.getMessage());
                            hotFragment.swLayout.setRefreshing(false);
                        }
                    }
                    // Data that is not a string is ignored here, and the spinner is not stopped.
                    break;
                case LOADAFFR:
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    if (baseObject2.getData() instanceof String) {
                        try {

                            List<Production> productionList = new ArrayList<>();
                            Map<String,Object> resultList = GsonUtil.fromJson(RSAUtil.segDecode((String)baseObject2.getData()),
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());

                            // A missing key clears the matching static field.
                            if (resultList.get("advData1")!=null){
                                adInfo = GsonUtil.fromJson(resultList.get("advData1"),AdModel.class);
                            } else {
                                adInfo = null;
                            }

                            if (resultList.get("advData2")!=null){
                                adInfo2 = GsonUtil.fromJson(resultList.get("advData2"),AdModel.class);
                            } else {
                                adInfo2 = null;
                            }

                            // Both flags start true; each branch below clears the flag of the
                            // missing ad and installs a lookup that widens only the remaining ad's
                            // position.
                            hasOne=true;
                            hasTwo=true;
                            if (adInfo==null&&adInfo2==null){
                                hasOne=false;
                                hasTwo=false;

                                GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                                    @Override public int getSpanSize(int i) {
                                        return 1;
                                    }
                                };
                                ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                            }else if (adInfo!=null&&adInfo2==null){
                                hasTwo=false;
                                hasOne=true;

                                GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                                    @Override public int getSpanSize(int i) {
                                        return i == 4 ? 2 : 1;
                                    }
                                };
                                ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                            }else if (adInfo==null&&adInfo2!=null){
                                // Without the first ad the second moves one place earlier: header
                                // at 0, works at 1 to 3, works at 4 to 7, ad at 8.
                                hasOne=false;
                                hasTwo=true;

                                GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                                    @Override public int getSpanSize(int i) {
                                        return i == 8 ? 2 : 1;
                                    }
                                };
                                ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                            }else {
                                GridLayoutManager.SpanSizeLookup spanSizeLookup=new GridLayoutManager.SpanSizeLookup() {
                                    @Override public int getSpanSize(int i) {
                                        return i == 4 || i == 9 ? 2 : 1;
                                    }
                                };
                                ((GridLayoutManager)hotRv.getLayoutManager()).setSpanSizeLookup(spanSizeLookup);
                            }

                            // At least three works are needed before the first ad is placed after
                            // them; with fewer, neither ad is inserted.
                            if (productions.size()>2) {
                                productionList.addAll(productions.subList(0, 3));
                                if (adInfo!=null) {
                                    Production production = new Production();
                                    production.setAdModel(adInfo);
                                    production.setCover("adv");
                                    productionList.add(production);
                                }
                            }
                            // At least eight works are needed to add works 3 to 6 followed by the
                            // second ad; with exactly seven that ad is left out and those four
                            // works come from the rest step below.
                            if (productions.size()>7) {
                                productionList.addAll(productions.subList(3,7));
                                if (adInfo2!=null) {
                                    Production production = new Production();
                                    production.setAdModel(adInfo2);
                                    production.setCover("adv");
                                    productionList.add(production);
                                }
                            }

                            // the rest starts after whatever was already added above
                            int restStart = productions.size() > 7 ? 7 : (productions.size() > 2 ? 3 : 0);
                            // With 10 works and both ads: works 0 to 2, ad, works 3 to 6, ad, then
                            // works 7 to 9 from restStart 7. With 5 works and only the first ad:
                            // works 0 to 2, ad, then works 3 and 4 from restStart 3.
                            productionList.addAll(productions.subList(restStart,productions.size()));
                            hotFragment.setDataList(productionList);
                        } catch (Exception e) {
                            // If decrypting or parsing fails, the error is logged, the spinner
                            // stops and the list shown stays as it was.
                            MyLog.e("解密失败", e.getMessage());
                            hotFragment.swLayout.setRefreshing(false);
                        }
                    } else {
                        ((GridLayoutManager) hotRv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                        // A non-string ad reply still shows the works, without ads and with every
                        // row one cell wide.
                        hotFragment.setDataList(productions);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
