/*
 * Shows a paged list of system notifications inside a pull-to-refresh layout, and requests an
 * advertisement when the view is created. Each request is posted through OKHttpUtils with a
 * request code, and the reply comes back as a Message to MyHandler, which switches on that code,
 * or on -1 for a failure with the code in arg1. Replies are decoded with RSAUtil.segDecode, parsed
 * with Gson, and routed to setDataList for page 1, addInfos for later pages, or setAdModel.
 * mInfos, adapter and currentPage are shared by these paths, and loading more only works after a
 * first page has been shown.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.SystemInfoListAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.HasNewModel;
import com.cydanex.meitu.model.SystemInfo;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表Fragment
 *
 */
public class NotificationFragment extends Fragment {
    /**
     * Request codes handed to OKHttpUtils and matched against msg.what in handleMessage, or
     * against msg.arg1 when the reply is a failure.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADAD = 2000;
    SmartRefreshLayout refreshLayout;
    ListView notifyLv;
    SystemInfoListAdapter adapter;
    List<SystemInfo> mInfos;
    /**
     * Last page shown. setDataList resets it to 1, a load-more reply sets it from the server's
     * page field, and loadMore asks for one past it.
     */
    int currentPage = 1;

    MyHandler mHandler;

    LinearLayout layout_no_noti;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_child, container, false);
        // The handler must exist before loadNotiData and loadAdData pass it to postRequest, since
        // every reply is delivered to it.
        mHandler = new MyHandler(this);
        initViews(view);

        loadNotiData();
        this.loadAdData();
        return view;
    }

    protected void initViews(View view) {
        notifyLv = view.findViewById(R.id.lv_notify);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // Pull-to-refresh always reloads page 1, which on success replaces the whole list through
        // setDataList.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            loadNotiData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> loadMore());

        layout_no_noti = view.findViewById(R.id.layout_no_noti);
    }


    /**
     * 加载消息数据
     */
    public void loadNotiData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("notify/system", LOADDATA, params).postRequest(mHandler);
    }

    /**
     * 加载更多数据
     */
    protected void loadMore() {
        // addInfos appends to mInfos and notifies the adapter, so a load-more before any first
        // page is shown only closes the footer animation.
        if (mInfos == null) {
            refreshLayout.finishLoadMore();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // For example, with currentPage at 1 after the first page, this requests page 2.
        params.put("page", "" + (currentPage + 1));
        new OKHttpUtils("notify/system", LOADMORE, params).postRequest(mHandler);
    }

    /**
     * 加载广告数据
     */
    private void loadAdData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "23");
        new OKHttpUtils("adv/adv-data", LOADAD, params).postRequest(mHandler);
    }


    /**
     * 设置列表数据
     */
    protected void setDataList(List<SystemInfo> mInfos) {
        // An empty or null result shows the empty-state view while the refresh layout stays
        // available for another pull. The current items, adapter and currentPage are left as they were.
        if (mInfos == null || mInfos.size() <= 0) {//空数据
            layout_no_noti.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            finishLoad();
        } else {//有数据
            layout_no_noti.setVisibility(View.GONE);
            // Keeps the given list itself, so later addInfos calls append into the same list the
            // new adapter displays.
            this.mInfos = mInfos;
            currentPage = 1;
            if (refreshLayout.getState() == RefreshState.Refreshing) {//刷新完成
                refreshLayout.finishRefresh();
            }
            adapter = new SystemInfoListAdapter(getActivity(), this.mInfos);
            notifyLv.setAdapter(adapter);

            // A first page with fewer than 5 items is taken as the whole list and disables
            // load-more. For example, 3 items gives no more data, while 5 or more re-enables the
            // footer after an earlier end.
            if (mInfos.size() < 5) {
                refreshLayout.setNoMoreData(true);
            } else {
                refreshLayout.resetNoMoreData();
            }
        }

    }

    /**
     * 添加数据条目
     */
    protected void addInfos(List<SystemInfo> mInfos) {
        // A non-empty page is appended and redrawn in place. An empty or null page marks the end
        // of data, so the footer stops offering further loads.
        if (mInfos != null && mInfos.size() > 0) {
            this.mInfos.addAll(mInfos);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();//加载结束
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();//没有更多数据
        }
    }

    /**
     * 刷新、加载完成
     */
    private void finishLoad() {
        // Closes whichever animation is running. In any other state nothing is done.
        switch (refreshLayout.getState()) {
            case Refreshing://刷新
                refreshLayout.finishRefresh();
                break;
            case Loading://加载
                refreshLayout.finishLoadMore();
                break;
        }
    }

    void refreshNodeState(HasNewModel mModel) {
    }


    private void setAdModel(AdModel adModel) {
    }


    /**
     * Handler，通过弱引用持有Fragment
     */
    private class MyHandler extends Handler {
        WeakReference<NotificationFragment> mFragment;

        private MyHandler(NotificationFragment mFragment) {
            this.mFragment = new WeakReference<NotificationFragment>(mFragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            NotificationFragment fragment = mFragment.get();
            // msg.what is the request code for a reply, or -1 when the request failed.
            switch (msg.what) {
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a String payload is decoded. Any other payload is shown as an empty
                    // list.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String decodeData = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> map = GsonUtil.fromJson(decodeData, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            // The decoded list field is handed back to Gson to be read as
                            // SystemInfo items.
                            List<SystemInfo> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<SystemInfo>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            // Any decode, parse or cast failure is logged and treated as an
                            // empty result.
                            MyLog.e("解密失败", e.getMessage());
                            fragment.setDataList(new ArrayList<SystemInfo>());
                        }
                    } else {
                        fragment.setDataList(new ArrayList<SystemInfo>());
                    }
                    break;
                case LOADMORE:
                    BaseObject mbaseObject = (BaseObject) msg.obj;
                    if (mbaseObject.getData() instanceof String) {
                        try {
                            String decodeData = RSAUtil.segDecode((String) mbaseObject.getData());
                            Map<String, Object> map = GsonUtil.fromJson(decodeData, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<SystemInfo> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<SystemInfo>>() {
                            }.getType());
                            // The page field is cast to String and parsed. A missing, non-string
                            // or non-numeric value lands in the catch, which only closes the
                            // animation and leaves the list unchanged.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addInfos(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // On a failed load-more the current items and currentPage stay as they
                            // were.
                            fragment.finishLoad();
                        }
                    } else {
                        // A non-String payload is treated as an empty page, which ends load-more.
                        fragment.addInfos(null);
                    }
                    break;
                case LOADAD:
                    BaseObject adObject = (BaseObject) msg.obj;
                    if (adObject.getData() instanceof String) {
                        try {
                            String decodeData1 = RSAUtil.segDecode((String) adObject.getData());
                            // The ad reply is parsed directly as one AdModel, without a list
                            // field.
                            AdModel adModel = GsonUtil.fromJson(decodeData1, AdModel.class);
                            fragment.setAdModel(adModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.setAdModel(null);
                        }
                    } else {
                        fragment.setAdModel(null);
                    }
                    break;
                case -1:
                    // A failure message is shown as a toast unless it is empty or came from the ad
                    // request, so ad failures stay silent.
                    if (!TextUtils.isEmpty((String) msg.obj) && LOADAD != msg.arg1) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // A failed first-page load shows the empty state, the same as an empty reply.
                    if (msg.arg1 == LOADDATA) {//加载数据访问失败
                        fragment.setDataList(new ArrayList<SystemInfo>());
                    }
                    // Every failure ends the refresh or load-more animation, whichever was
                    // running.
                    fragment.finishLoad();
                    break;
            }
        }
    }
}
