package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.AtMeNotifyActivity;
import com.cydanex.meitu.activity.CommentNotifyActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.InteractionActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.NewFansActivity;
import com.cydanex.meitu.activity.ProductNotifyActivity;
import com.cydanex.meitu.adpater.SystemInfoListAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.model.HasNewModel;
import com.cydanex.meitu.model.SystemInfo;
import com.cydanex.meitu.util.AdUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;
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

/**
 * 消息列表Fragment
 *
 */
public class NotificationFragment_old extends Fragment {
    /**
     * Request codes. Each response reaches the handler with its code in msg.what; a failure
     * arrives as what -1 with the code in arg1.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADAD = 2000;
    SmartRefreshLayout refreshLayout;
    ListView notifyLv;
    SystemInfoListAdapter adapter;
    List<SystemInfo> mInfos;
    /**
     * Last page merged into the list. A full load resets it to 1, and each load-more overwrites it
     * from the server's page field.
     */
    int currentPage = 1;

    MyHandler mHandler;

    private View messageNodeView;//消息小红点
    private View commentNodeView;//评论小红点
    private View atMeNodeView;//@我小红点
    private View newFansNodeView;//新增粉丝小红点
    private View productionNodeView;//作品新增交易留言小红点

    private View adLayout;
    private ImageView adIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_child, container, false);
        // The handler is created before any request is sent, so every response has a target. It is
        // built on the main thread, so responses are handled there.
        mHandler = new MyHandler(this);
        initViews(view);

        // The header views must exist before these requests because responses write straight into
        // them. The list and ad requests may answer in either order.
        loadNotiData();
        this.loadAdData();
        return view;
    }

    protected void initViews(View view) {
        notifyLv = view.findViewById(R.id.lv_notify);
        refreshLayout = view.findViewById(R.id.layout_refresh);

        // Inflated with a null parent because the ListView lays out its header views itself.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_notification_list_header, null);

        // The header is added here, before setDataList ever calls setAdapter, since older ListView
        // versions reject headers added after an adapter is set. The header scrolls with the list
        // and shows even when the list has no items.
        notifyLv.addHeaderView(headerView);
        messageNodeView = headerView.findViewById(R.id.iv_message_node);
        commentNodeView = headerView.findViewById(R.id.iv_comment_node);
        atMeNodeView = headerView.findViewById(R.id.iv_at_node);
        newFansNodeView = headerView.findViewById(R.id.iv_new_fans_node);
        productionNodeView = headerView.findViewById(R.id.iv_production_node);
        adLayout = headerView.findViewById(R.id.layout_ad);
        adIv = headerView.findViewById(R.id.iv_ad);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadNotiData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        // Each header row opens its own screen. The red dots on these rows are driven by
        // refreshNodeState.
        headerView.findViewById(R.id.view_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionActivity.show(getActivity());
            }
        });
        headerView.findViewById(R.id.view_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentNotifyActivity.show(getActivity());
            }
        });
        headerView.findViewById(R.id.view_at).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtMeNotifyActivity.show(getActivity());
            }
        });
        headerView.findViewById(R.id.view_new_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFansActivity.show(getActivity());
            }
        });
        headerView.findViewById(R.id.view_production).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductNotifyActivity.show(getActivity());
            }
        });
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
        Map<String, String> params = new HashMap<>();
        // Asks for the page after the last one loaded, e.g. currentPage 1 requests page 2.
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
        // Replaces the list even when the new one is empty. An empty list also turns load-more
        // off, because 0 is below 5.
        this.mInfos = mInfos;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing) {//刷新完成
            refreshLayout.finishRefresh();
        }
        // A new adapter over the new list replaces the old one, so a refresh drops all previously
        // loaded pages.
        adapter = new SystemInfoListAdapter(getActivity(), this.mInfos);
        notifyLv.setAdapter(adapter);

        // Fewer than 5 items is taken as the last page. With 3 items, load-more stays off until a
        // later full load returns 5 or more.
        if (mInfos.size() < 5) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.resetNoMoreData();
        }
    }

    /**
     * 添加数据条目
     */
    protected void addInfos(List<SystemInfo> mInfos) {
        // No items ends loading in the no-more-data state, which only resetNoMoreData in
        // setDataList undoes.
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
        // Stops whichever indicator is running; in any other state nothing happens.
        switch (refreshLayout.getState()) {
            case Refreshing://刷新
                refreshLayout.finishRefresh();
                break;
            case Loading://加载
                refreshLayout.finishLoadMore();
                break;
        }
    }

    /**
     * Each flag shows or hides one dot. Every dot is set on each call, so a false flag clears a
     * dot left over from an earlier call.
     */
    void refreshNodeState(HasNewModel mModel) {
        if (mModel.getInteraction()) {
            messageNodeView.setVisibility(View.VISIBLE);
        } else {
            messageNodeView.setVisibility(View.GONE);
        }
        if (mModel.getComment()) {
            commentNodeView.setVisibility(View.VISIBLE);
        } else {
            commentNodeView.setVisibility(View.GONE);
        }
        if (mModel.getAt()) {
            atMeNodeView.setVisibility(View.VISIBLE);
        } else {
            atMeNodeView.setVisibility(View.GONE);
        }
        if (mModel.getFans()) {
            newFansNodeView.setVisibility(View.VISIBLE);
        } else {
            newFansNodeView.setVisibility(View.GONE);
        }
        if (mModel.getWorks()) {
            productionNodeView.setVisibility(View.VISIBLE);
        } else {
            productionNodeView.setVisibility(View.GONE);
        }
    }


    private void setAdModel(AdModel adModel) {
        // null hides the ad row. Every failure path in the handler passes null here.
        if (adModel == null) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            int screenWidth = PublicTools.getScreenWidth(getActivity());
            // Height keeps a 200:750 ratio to screen width, e.g. 1080 px wide gives 1080*200/750 =
            // 288 px. Multiplying before dividing keeps integer division from losing precision.
            int height = (screenWidth * 200) / 750;
            // This cast requires adIv to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            layoutParams.height = height;
            Glide.with(getContext()).load(adModel.getImg()).placeholder(R.drawable.slider_placeholder).into(adIv);
            // The listener is replaced on each call, so a click always opens the latest ad.
            adIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type decides the target screen, and any other type makes the click do
                    // nothing. works and article both open ContentActivity and are told apart by
                    // the third argument.
                    if ("user".equals(adModel.getType())) {//用户
                        MyHomePageActivity.show(getContext(), adModel.getId());
                    } else if ("works".equals(adModel.getType())) {//作品
                        ContentActivity.show(getContext(), adModel.getId(), 1);
                    } else if ("activity".equals(adModel.getType())) {//活动
                        ActiveDetailActivity.show(getContext(), adModel.getId(), adModel.getTitle());
                    } else if ("h5".equals(adModel.getType())) {//h5
                        ActiveWebActivity.show(getContext(), adModel);
                    } else if ("article".equals(adModel.getType())) {//文章
                        ContentActivity.show(getContext(), adModel.getId(), 2);
                    } else if ("browser".equals(adModel.getType())) {
                        AdUtils.goToWebBrowser(adModel, getActivity());
                    }
                }
            });
        }
    }


    /**
     * Handler，通过弱引用持有Fragment
     */
    private class MyHandler extends Handler {
        /**
         * Held weakly so a pending response does not keep the fragment alive.
         */
        WeakReference<NotificationFragment_old> mFragment;

        private MyHandler(NotificationFragment_old mFragment) {
            this.mFragment = new WeakReference<NotificationFragment_old>(mFragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            NotificationFragment_old fragment = mFragment.get();
            switch (msg.what) {
                case LOADDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Data that is not a string is treated as an empty result.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String decodeData = RSAUtil.segDecode((String) baseObject.getData());
                            Map<String, Object> map = GsonUtil.fromJson(decodeData, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<SystemInfo> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<SystemInfo>>() {
                            }.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            // Any decode, parse or cast failure is only logged; the list and
                            // refresh indicator stay as they were.
                            MyLog.e("解密失败", e.getMessage());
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
                            // page must arrive as a string for this cast. It becomes the base for
                            // the next loadMore.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addInfos(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    } else {
                        // Non-string data ends loading with no more data.
                        fragment.addInfos(null);
                    }
                    break;
                case LOADAD:
                    BaseObject adObject = (BaseObject) msg.obj;
                    if (adObject.getData() instanceof String) {
                        try {
                            String decodeData1 = RSAUtil.segDecode((String) adObject.getData());
                            AdModel adModel = GsonUtil.fromJson(decodeData1, AdModel.class);
                            fragment.setAdModel(adModel);
                        } catch (Exception e) {
                            // A failed decode hides the ad row, the same as a missing ad.
                            MyLog.e("解密失败", e.getMessage());
                            fragment.setAdModel(null);
                        }
                    } else {
                        fragment.setAdModel(null);
                    }
                    break;
                case -1:
                    // Failure messages are shown for every request except the ad request, whose
                    // failure stays silent.
                    if (!TextUtils.isEmpty((String) msg.obj) && LOADAD != msg.arg1) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    // A failed first-page load shows an empty list with load-more turned off.
                    if (msg.arg1 == LOADDATA) {//加载数据访问失败
                        fragment.setDataList(new ArrayList<SystemInfo>());
                    }
                    fragment.finishLoad();
                    break;
            }
        }
    }
}
