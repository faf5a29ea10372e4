/*
 * Shows a pull-to-refresh list of daily entries fetched from the "works/star" endpoint, with a
 * popup month picker that filters the list by year and month. Requests are posted through
 * OKHttpUtils with a message code, and MyHandler handles the resulting messages: it decodes the
 * string payload with RSAUtil, parses it with Gson and groups items by add_time_str, then replaces
 * (page 1) or extends (later pages) the adapter's list. SelectYear, selectMonth, currentYear, isT
 * and currentPage are shared by the popup, the request builders and the handler, so a month picked
 * in the popup shapes every later refresh and load-more.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.DayStarAdapter;
import com.cydanex.meitu.adpater.StarMenuAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.DayStarModel;
import com.cydanex.meitu.model.StarMenuModel;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日明星
 */

public class DayStarActivity extends BaseActivity {

    /**
     * Message codes: LOADDATA marks a first-page request whose reply replaces the list, LOADMORE a
     * next-page request whose reply is appended; MyHandler switches on these and on -1, which
     * carries failure text.
     */
    private final static int LOADDATA = 1000;
    private final static int LOADMORE = 1001;
    Toolbar toolbar;
    ListView peopleLv;
    SmartRefreshLayout refreshLayout;
    /**
     * Holds one DayStarModel per distinct add_time_str; it starts null and is set by setDataList
     * on every page-1 reply.
     */
    List<DayStarModel> mPeopleList;
    DayStarAdapter adapter;
    RelativeLayout dateLayout;
    TextView dateTv;

    /**
     * Created in onCreate before loadHotData, so the first request already has a handler to post
     * its reply to.
     */
    MyHandler mHandler;

    /**
     * Built on the first tap on dateLayout and reused afterwards; hotMenus is replaced by
     * getMonthLists each time the popup's year changes.
     */
    PopupWindow menuPw;
    RecyclerView menuRv;
    ImageView preImg, nextImg;
    TextView selectDateTv;
    StarMenuAdapter menuAdapter;
    List<StarMenuModel> hotMenus = new ArrayList<>();
    /**
     * SelectYear is the year shown in the popup header and stepped by the arrows; selectMonth is
     * the chosen month 1-12, zero-padded wherever it is formatted, so 3 becomes "03" and 11 stays
     * "11".
     */
    private int SelectYear, selectMonth;

    /**
     * Year whose month was last applied to the list; requests send it, and only that year's month
     * is highlighted when the popup is rebuilt for a year.
     */
    private int currentYear;

    /**
     * Last page number applied to the list; load-more asks for currentPage + 1, a LOADMORE reply
     * overwrites it with the server's "page" value, and setDataList resets it to 1.
     */
    private int currentPage = 1;

    /**
     * False until a month is picked in the popup, so the first loads omit the "t" filter; after
     * that every request sends "t" as currentYear, a hyphen and the two-digit month, such as
     * year-05.
     */
    private boolean isT = false;

    /**
     * Starts this screen from any Context; no extras are needed.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, DayStarActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_star);
        mHandler = new MyHandler(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initViews();
        loadHotData(true);
        initListener();
    }

    private void initListener() {
        // The first tap builds and shows the popup in createMenuPopupWindow; later taps only
        // re-show the same window at the same position.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw == null) {
                    createMenuPopupWindow();
                } else {
                    // On Android N and later the popup is placed at the screen y of dateLayout's
                    // top so it covers the area under the toolbar; older versions drop it below
                    // the toolbar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
//                        获取dateLayout所在位置
                        int[] location = new int[2];
                        dateLayout.getLocationOnScreen(location);
                        int height = location[1];
//                        设置popupwindow弹出到toolbar下面
                        menuPw.showAtLocation(toolbar, Gravity.NO_GRAVITY, 0, height);
                    } else {
//                        低版本用showAsDropDown方式弹出
                        menuPw.showAsDropDown(toolbar);
                    }

                }
            }
        });
    }

    protected void initViews() {
        // The list starts on the current month; Calendar months are 0-based, hence the +1, and
        // currentYear starts equal to SelectYear so this month is highlighted when the popup first
        // opens.
        SelectYear = Calendar.getInstance().get(Calendar.YEAR);
        selectMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        currentYear = SelectYear;
        peopleLv = findViewById(R.id.listview);
        refreshLayout = findViewById(R.id.layout_refresh);
        dateLayout = findViewById(R.id.date_layout);
        dateTv = findViewById(R.id.date_tv);
        dateTv.setText(SelectYear + "." + (selectMonth < 10 ? "0" + selectMonth : selectMonth + ""));

        // mPeopleList is still null here; the real list arrives through setDataList, which
        // installs a new adapter.
        adapter = new DayStarAdapter(this, mPeopleList);
        peopleLv.setAdapter(adapter);

        peopleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                Log.d("devuser", currentYear + "-" + (selectMonth < 10 ? "0" + selectMonth : selectMonth + ""));

                Map<String, String> params = new HashMap<>();
                // Asks for the page after the last one applied, with the same "t" filter as the
                // refresh so the next page stays in the chosen month.
                params.put("page", (currentPage + 1) + "");
                if (isT) {
                    params.put("t", currentYear + "-" + (selectMonth < 10 ? "0" + selectMonth : selectMonth + ""));
                }
                new OKHttpUtils("works/star", LOADMORE, params).postRequest(mHandler);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // loadHotData(false) skips the progress dialog; the refresh header's animation is
                // ended later by setDataList or finishLoad.
                loadHotData(false);
            }
        });
    }

    protected void loadHotData(boolean isLoading) {
        Map<String, String> params = new HashMap<>();
        // Always page 1; the reply is handled under LOADDATA and replaces the list through
        // setDataList.
        params.put("page", "1");
        if (isT) {
            params.put("t", currentYear + "-" + (selectMonth < 10 ? "0" + selectMonth : selectMonth + ""));
        }
        new OKHttpUtils("works/star", LOADDATA, params).postRequest(mHandler);

        // The dialog opens after the request is queued and is closed by setDataList, the -1 branch
        // or the LOADDATA decode-failure branch.
        if (isLoading) {
            showProgressDialog();
        }
    }

    /**
     * Page 1, even an empty one, replaces the list on screen, and load-more goes on from it.
     */
    protected void setDataList(List<DayStarModel> data) {
        hideProgressDialog();
        currentPage = 1;

        mPeopleList = data;
        adapter = new DayStarAdapter(this, mPeopleList);
        peopleLv.setAdapter(adapter);
        refreshLayout.finishRefresh();
    }

    private void addUser(List<DayStarModel> mList) {
        // A non-empty page is appended and load-more is ended normally; an empty or null page ends
        // load-more in the no-more-data state.
        if (mList != null && mList.size() > 0) {
            mPeopleList.addAll(mList);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void finishLoad() {
        // Ends whichever animation is running, so one helper serves failures of both refresh and
        // load-more; in any other state nothing is called.
        RefreshState state = refreshLayout.getState();
        switch (state) {
            case Refreshing:
                refreshLayout.finishRefresh();
                break;
            case Loading:
                refreshLayout.finishLoadMore();
                break;
            default:
                break;
        }
    }

    protected void createMenuPopupWindow() {
        // Resets the popup to the current year and month before the month list is built.
        SelectYear = Calendar.getInstance().get(Calendar.YEAR);
        selectMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        View view = LayoutInflater.from(this).inflate(R.layout.day_star_menu_layout, null);
        menuRv = view.findViewById(R.id.rv_subscribe_menu);
        preImg = view.findViewById(R.id.pres_img);
        nextImg = view.findViewById(R.id.next_img);
        selectDateTv = view.findViewById(R.id.select_date_tv);
        selectDateTv.setText(SelectYear + "");
        // Must run before menuAdapter is created below, because the adapter is constructed with
        // the hotMenus list this call fills.
        getMonthLists();
        // Even a null listener makes the inner panel clickable, so taps inside it are consumed and
        // do not reach the root view's dismiss listener set below.
        view.findViewById(R.id.date_layout).setOnClickListener(null);

        preImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header text is the year being stepped, and 2019 is the earliest year
                // offered. Example: showing 2020, a tap moves to 2019, rebuilds the months and
                // disables this arrow; a tap while 2019 is shown only keeps it disabled.
                int year = Integer.parseInt(selectDateTv.getText().toString());

                // Going back always leaves a later year reachable, so the next arrow is re-enabled
                // first.
                nextImg.setImageResource(R.drawable.right_enable);
                nextImg.setEnabled(true);
                if (year <= 2019) {
                    preImg.setImageResource(R.drawable.left_disable);
                    preImg.setEnabled(false);
                } else {
                    preImg.setImageResource(R.drawable.left_enable);
                    preImg.setEnabled(true);
                    SelectYear = year - 1;
                    selectDateTv.setText(SelectYear + "");
                    getMonthLists();
                    // getMonthLists replaced hotMenus with a new list, so the adapter must be
                    // handed it again.
                    menuAdapter.refreshData(hotMenus);
                    if (SelectYear <= 2019) {
                        preImg.setImageResource(R.drawable.left_disable);
                        preImg.setEnabled(false);
                    }
                }
            }
        });

        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the previous arrow, with the current calendar year as the upper bound;
                // reaching it disables this arrow.
                int year = Integer.parseInt(selectDateTv.getText().toString());
                preImg.setImageResource(R.drawable.left_enable);
                preImg.setEnabled(true);
                if (year >= Calendar.getInstance().get(Calendar.YEAR)) {
                    nextImg.setImageResource(R.drawable.right_disable);
                    nextImg.setEnabled(false);
                } else {
                    nextImg.setImageResource(R.drawable.right_enable);
                    nextImg.setEnabled(true);
                    SelectYear = year + 1;
                    selectDateTv.setText(SelectYear + "");
                    getMonthLists();
                    menuAdapter.refreshData(hotMenus);
                    if (SelectYear >= Calendar.getInstance().get(Calendar.YEAR)) {
                        nextImg.setImageResource(R.drawable.right_disable);
                        nextImg.setEnabled(false);
                    }
                }
            }
        });

        menuAdapter = new StarMenuAdapter(this, hotMenus, false);
        menuAdapter.setOnItemClickListener(new StarMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Single selection: every entry is cleared before the tapped one is marked.
                for (StarMenuModel item : hotMenus) {
                    item.setSelected(false);
                }
                hotMenus.get(position).setSelected(true);
                menuAdapter.refreshData(hotMenus);
                // Picking a month commits the popup's year as currentYear and turns on the "t"
                // filter, then reloads page 1 with the progress dialog, so later refreshes and
                // load-mores keep this month.
                selectMonth = hotMenus.get(position).getValue();
                dateTv.setText(SelectYear + "." + (selectMonth < 10 ? "0" + selectMonth : selectMonth + ""));
                currentYear = SelectYear;
                isT = true;
                loadHotData(true);
                if (menuPw != null) {
                    menuPw.dismiss();
                }
            }
        });
        menuRv.setAdapter(menuAdapter);
        // Tapping the area outside the inner panel closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuPw.dismiss();
            }
        });
        // Six columns lay the twelve months out in two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        menuRv.setLayoutManager(gridLayoutManager);

        menuPw = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable with a background drawable lets outside touches and the
        // back key dismiss the popup.
        menuPw.setFocusable(true);
        menuPw.setOutsideTouchable(true);
        menuPw.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
//            获取toolbar所在位置
            Rect frame = new Rect();
            toolbar.getGlobalVisibleRect(frame);
//            截取剩下的高度
            int leftHeight = toolbar.getResources().getDisplayMetrics().heightPixels - frame.bottom;
//            设置popupwindow高度为剩下的高度
            menuPw.setHeight(leftHeight);
//            设置popupwindow弹出到toolbar下面
            int[] location = new int[2];
            dateLayout.getLocationOnScreen(location);
            int height = location[1];
            menuPw.showAtLocation(toolbar, Gravity.NO_GRAVITY, 0, height);
        } else {
//            低版本用showAsDropDown方式弹出
            menuPw.showAsDropDown(toolbar);
        }

        menuPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void getMonthLists() {
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // A new list is built on each call, so menuAdapter keeps the old one until refreshData is
        // called with this one.
        hotMenus = new ArrayList<>();
        Log.d("devuser", selectMonth + "---------" + SelectYear);
        StarMenuModel item;
        // Month i gets the label i followed by 月 and value i; the fourth constructor argument is
        // false only for months after the current one in the current year, and true otherwise.
        for (int i = 1; i < 13; i++) {
            if (SelectYear == nowYear) {
                if (i < nowMonth) {
                    item = new StarMenuModel(i + "月", i, false, true);
                } else if (i == nowMonth) {
                    item = new StarMenuModel(i + "月", i, false, true);
                } else {
                    item = new StarMenuModel(i + "月", i, false, false);
                }
            } else {
                item = new StarMenuModel(i + "月", i, false, true);
            }
            hotMenus.add(item);
        }

        for (int i = 0; i < hotMenus.size(); i++) {
            // The highlight is restored only when the displayed year is the one last applied, so
            // stepping to another year shows no selected month.
            if (hotMenus.get(i).getValue() == selectMonth && SelectYear == currentYear) {
                hotMenus.get(i).setSelected(true);
            }
        }
    }

    private class MyHandler extends Handler {

        /**
         * Holds the activity weakly; setDataList is reached through it.
         */
        WeakReference<DayStarActivity> mActivity;

        private MyHandler(DayStarActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final DayStarActivity activity = mActivity.get();
            switch (msg.what) {
                case -1:
                    // Code -1 carries optional error text; a toast shows it when non-empty, then
                    // any refresh or load-more animation and the progress dialog are ended.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    finishLoad();
                    hideProgressDialog();
                    break;
                case LOADDATA:
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    // A string payload is decoded with RSAUtil.segDecode into JSON text whose
                    // "list" member is parsed into day items.
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String result1 = RSAUtil.segDecode((String) baseObject1.getData());
                            Map<String, Object> starMap = GsonUtil.fromJson(result1, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<DayStarModel.DayStarDataModel> list = GsonUtil.fromJson(starMap.get("list"), new TypeToken<ArrayList<DayStarModel.DayStarDataModel>>() {
                            }.getType());

                            // Items are grouped by add_time_str: for each item the inner loop
                            // gathers every item with the same string. Example: strings A, A, B
                            // build a group holding both A items, a second such A group, and a B
                            // group with one item; temps.contains drops the second A group only if
                            // DayStarModel counts it equal to the first.
                            List<DayStarModel> temps = new ArrayList<>();
                            if (list != null && list.size() > 0) {

                                for (int i = 0; i < list.size(); i++) {
                                    DayStarModel temp = new DayStarModel();
                                    DayStarModel.DayStarDataModel daily = list.get(i);
                                    temp.setAdd_time_d(daily.getAdd_time_d());
                                    temp.setAdd_time_m(daily.getAdd_time_m());
                                    temp.setAdd_time_y(daily.getAdd_time_y());
                                    temp.setAdd_time_str(daily.getAdd_time_str());

                                    List<DayStarModel.DayStarDataModel> mList = new ArrayList<>();

                                    for (int j = 0; j < list.size(); j++) {
                                        DayStarModel.DayStarDataModel dd = list.get(j);
                                        if (daily.getAdd_time_str().equals(dd.getAdd_time_str())) {
                                            mList.add(dd);
                                        }
                                    }

                                    temp.setLists(mList);

                                    if (!temps.contains(temp)) {
                                        temps.add(temp);
                                    }
                                }
                            }
                            // Empty or not, the grouped result replaces the whole list.
                            activity.setDataList(temps);
                        } catch (Exception e) {
                            // Decode or parse failures are logged and end the refresh and the progress
                            // dialog.
                            MyLog.e("解密失败", e.getMessage());
                            finishLoad();
                            hideProgressDialog();
                        }
                    } else {
                        // Data that is not a string is an empty first page.
                        activity.setDataList(new ArrayList<DayStarModel>());
                    }

                    break;
                case LOADMORE:
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    // Same decode and grouping as LOADDATA, except the reply's "page" replaces
                    // currentPage and the groups are appended through addUser.
                    if (baseObject2.getData() instanceof String) {
                        try {
                            String result2 = RSAUtil.segDecode((String) baseObject2.getData());
                            Map<String, Object> starMap = GsonUtil.fromJson(result2, new TypeToken<Map<String, Object>>() {
                            }.getType());

                            List<DayStarModel.DayStarDataModel> list = GsonUtil.fromJson(starMap.get("list"), new TypeToken<ArrayList<DayStarModel.DayStarDataModel>>() {
                            }.getType());
                            // Gson reads untyped JSON numbers in a Map as Double, so "page"
                            // arrives as e.g. 2.0 and is converted to the int 2.
                            currentPage = new Double(starMap.get("page").toString()).intValue();
                            MyLog.e("page", currentPage + "");

                            List<DayStarModel> temps = new ArrayList<>();
                            if (list != null && list.size() > 0) {

                                for (int i = 0; i < list.size(); i++) {
                                    DayStarModel temp = new DayStarModel();
                                    DayStarModel.DayStarDataModel daily = list.get(i);
                                    temp.setAdd_time_d(daily.getAdd_time_d());
                                    temp.setAdd_time_m(daily.getAdd_time_m());
                                    temp.setAdd_time_y(daily.getAdd_time_y());
                                    temp.setAdd_time_str(daily.getAdd_time_str());

                                    List<DayStarModel.DayStarDataModel> mList = new ArrayList<>();

                                    for (int j = 0; j < list.size(); j++) {
                                        DayStarModel.DayStarDataModel dd = list.get(j);
                                        if (daily.getAdd_time_str().equals(dd.getAdd_time_str())) {
                                            mList.add(dd);
                                        }
                                    }

                                    temp.setLists(mList);

                                    if (!temps.contains(temp)) {
                                        temps.add(temp);
                                    }
                                }
                            }
                            addUser(temps);

                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // Only the load-more animation is ended here; load-more opens no
                            // progress dialog.
                            finishLoad();
                        }
                    } else {
                        // A non-string payload counts as an empty page and ends load-more with no
                        // more data.
                        addUser(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
