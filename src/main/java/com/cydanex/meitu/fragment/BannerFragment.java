/*
 * Shows a vertical, page-by-page feed of subscribed works and handles every network reply for it.
 * onCreateView finds the HomeFragment_new tagged "home", creates MyHandler, binds the views and
 * requests page 1 of "subscribe/works-new", then registers on EventBus until onDestroy. Each reply
 * reaches MyHandler by msg.what. A first page replaces the list and adapter and pushes tags to the
 * home menu, while later pages are appended. Comment replies go to requestCallback, and like,
 * collect and follow replies update the adapter. The state shared across these paths is mDataList,
 * currentPage, loadingMore, tag, needRefreshMenu and showId.
 */
package com.cydanex.meitu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.HGinterface.OnScrollAlpha;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.SubProduction;
import com.cydanex.meitu.model.SubscribeMenu;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MessageEvent;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyAlertDialog;
import com.cydanex.meitu.view.imageviewpager.MyAdapter;
import com.cydanex.meitu.view.imageviewpager.ViewAction;
import com.cydanex.meitu.view.imageviewpager.scrollablepanel.MyLayoutManager;
import com.cydanex.meitu.view.imageviewpager.scrollablepanel.OnViewPagerListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    SmartRefreshLayout refreshLayout;

    /**
     * These message codes go to OKHttpUtils and are matched in MyHandler. The public ones can be
     * used outside this class with the same handler, which setSubscribeList hands to the adapter.
     */
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001; // 加载更多
    private static final int LOADCOMMENTDATA = 1002; // 加载评论列表数据
    private static final int LOADMORECOMMENT = 1003; // 加载更多评论
    private static final int ADDCOMMENT = 1006; // 添加评论
    private static final int DELCOMMENT = 1007; // 删除评论
    private static final int NICKNAMETOID = 1008; // 通过昵称查询用户id
    private static final int LOADHIDE = 1009;// 查询用户是否可以屏蔽
    private static final int COMMENTMODELTAG = 4000; // 评论模型标记
    public static final int LIKETAG = 1010; // 点赞
    public static final int COLLECTTAG = 1011; // 收藏
    public static final int FOLLOWADD = 1012; // 关注
    public static final int FOLLOWCANCEL = 1013; // 取关

    /**
     * Set in onCreateView only when the fragment tagged "home" is a HomeFragment_new; otherwise it
     * stays null.
     */
    public HomeFragment_new homeFragment;

    /**
     * The last page loaded. setSubscribeList sets it to 1, and a load-more reply sets it to the
     * server's "page", so loadMoreData always asks for currentPage + 1.
     */
    int currentPage = 1;
    /**
     * Set when a load-more request is sent. It is cleared in addProduction, on a load-more parse
     * failure and on a -1 reply, so page selection and pull-up cannot send the same request twice.
     */
    boolean loadingMore = false;
    /**
     * "全部" means no filter: loadMainData and loadMoreData send no "tag" parameter for it.
     */
    String tag = "全部";
    /**
     * True at start and after pull-to-refresh. setMenuList pushes tags to the home menu only while
     * it is true, so a tag chosen through loadData keeps the existing menu.
     */
    boolean needRefreshMenu = true;

    /**
     * Reused across calls; setShowId empties it before appending, so it holds a single id.
     */
    private StringBuilder showId = new StringBuilder(); // 当前页面信息对应的发布人的id值

    /**
     * Keyed by adapter position and filled by setScrollAlpha; a later call for the same position
     * replaces the entry.
     */
    private Map<Integer, OnScrollAlpha> mAlphaMap = new HashMap<>(); // 透明度变化的view集合

    public MyAdapter mAdapter;
    List<SubProduction> mDataList;

    MyHandler mHandler;

    RequestCallback requestCallback;

    MyLayoutManager myLayoutManager;

    /**
     * Zero means no item is currently fading. onScrolling stores the listener's value, and
     * onPageSelected sets it back to 0.
     */
    private int scrollTag = 0; // 标记

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_subscribe, container, false);

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment_new) {
            homeFragment = (HomeFragment_new) fragment;
        }

        mHandler = new MyHandler(this);
        initViews(mView);
        loadMainData();
        // Registered after the first request is sent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        return mView;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        mRecyclerView = view.findViewById(R.id.rv_production);

        // Pull-to-refresh clears the tag filter and allows the menu to be pushed again, so the
        // next first page rebuilds both.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            needRefreshMenu = true;
            tag = "全部";
            loadMainData();
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadMoreData());

        myLayoutManager = new MyLayoutManager(getContext(), OrientationHelper.VERTICAL, false);

        mRecyclerView.setLayoutManager(myLayoutManager);

        myLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

            }

            @Override
            public void onScrolling(int scrollTag , int targetPosition) {
                // The MOVE alpha is applied only while the field is 0, so after one update the
                // target is not touched again until onPageSelected resets the field.
                if (mAlphaMap.get(targetPosition) != null && BannerFragment.this.scrollTag == 0) {
                    mAlphaMap.get(targetPosition).setAlpha(ViewAction.MOVE);
                    BannerFragment.this.scrollTag = scrollTag;
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Any exception here is printed and ignored, for example when mDataList is still
                // unset before the first page arrives.
                try {
                    // With 10 items, selecting position 8 gives 10 >= 10 and starts a load.
                    // Positions 8 and 9 both qualify, but loadingMore keeps it to one request.
                    if (position + 2 >= mDataList.size()) { //  position + 2 >= mDataList.size() 当前页 + 预加载一页 开始预加载数据

                        loadMoreData();

                    }
                    // Tracks the uploader of the visible item, which other code reads through
                    // getShowId.
                    setShowId(mDataList.get(position).getUserInfo().getUid());
                    if(mDataList.get(position).getImageItem().isiShowPage()) {
                        homeFragment.linTop.setVisibility(View.VISIBLE);
                    }else {
                        homeFragment.linTop.setVisibility(View.GONE);
                    }

                    if(mAlphaMap.get(position) != null) {
                        // Stops the fade for the selected item and resets scrollTag, so the next
                        // scroll can start a fade again.
                        mAlphaMap.get(position).setAlpha(ViewAction.STOP);
                        scrollTag = 0;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setScrollAlpha(int position, OnScrollAlpha alpha) {
        mAlphaMap.put(position, alpha);
    }

    /**
     * Reloads page 1 with the menu item's title as the filter. needRefreshMenu is left unchanged,
     * so the menu is not replaced.
     */
    public void loadData(SubscribeMenu subscribeMenu) {
        tag = subscribeMenu.getTile();
        loadMainData();
    }

    /**
     * Always asks for page 1; the reply goes through setSubscribeList, which replaces the whole
     * list.
     */
    protected void loadMainData() {
        Map<String, String> rsaParams = new HashMap<String, String>();
        rsaParams.put("page", "1");
        if (!"全部".equals(tag))
            rsaParams.put("tag", tag);
        OKHttpUtils okHttpUtils = new OKHttpUtils("subscribe/works-new", LOADMAINDATA, rsaParams);
        okHttpUtils.postRequest(mHandler);
    }

    private void loadMoreData() {
        // Returns without doing anything while an earlier load-more is still pending.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        Map map = new HashMap();
        map.put("page", (currentPage + 1) + "");
        if (!"全部".equals(tag))
            map.put("tag", tag);
        OKHttpUtils okHttpUtils = new OKHttpUtils("subscribe/works-new", LOADMORE, map);
        okHttpUtils.postRequest(mHandler);
    }

    /**
     * Ends whichever refresh or load-more animation is running. The failure paths use it because
     * they do not know which gesture started the request.
     */
    private void finishLoad() {
        if (RefreshState.Refreshing == refreshLayout.getState()) {
            refreshLayout.finishRefresh();
        } else if (RefreshState.Loading == refreshLayout.getState()) {
            refreshLayout.finishLoadMore();
        }
    }

    @SuppressLint({"WrongConstant", "NotifyDataSetChanged"})
    private void setSubscribeList(List<SubProduction> mProductions) {
        // Instead of notifying the old adapter, a new one is built for the new list. currentPage
        // goes back to 1, and resetNoMoreData lets load more work again after an earlier end of
        // data.
        this.mDataList = mProductions;
        mAdapter = new MyAdapter(getContext(), mDataList);
        mRecyclerView.setAdapter(mAdapter);
        currentPage = 1;

        if (RefreshState.Refreshing == refreshLayout.getState()) {
            refreshLayout.finishRefresh();
        }
        refreshLayout.resetNoMoreData();

        // Tapping a header icon loads that user's uid into the home fragment's myFragment and
        // switches the pager and tabs to index 1.
        mAdapter.setCallBack((action, data) -> {
            if(action == ViewAction.ICON_HEADER) {
                SubProduction subProduction = (SubProduction) data;
                homeFragment.myFragment.setData(subProduction.getUserInfo().getUid(),0);
                homeFragment.homeVp.setCurrentItem(1);
                homeFragment.homeTabs.getTabAt(1).select();
            }
        });

        // Sets showId to the first item's uploader; an empty or null list leaves the previous id.
        if (mDataList != null && mDataList.size() > 0) {
            setShowId(mDataList.get(0).getUserInfo().getUid());
        }
        // The adapter gets this handler and fragment, so the requests it sends reply to MyHandler
        // here.
        mAdapter.setHandler(mHandler);

        mAdapter.setCommentFragment(BannerFragment.this);
    }

    private void setShowId(String id) {
        // The buffer is emptied before appending; without this, ids would pile up in it.
        if (!TextUtils.isEmpty(showId)) {
            showId.delete(0, showId.length());
        }
        showId.append(id);
    }

    public String getShowId() {
        return String.valueOf(showId);
    }

    private void setMenuList(List<String> tags) {
        // Pushes the tags only once per reset of needRefreshMenu, then clears the flag.
        if (needRefreshMenu) {
            homeFragment.setMenuList(tags);
            needRefreshMenu = false;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addProduction(List<SubProduction> mProductions) {
        // Cleared first, so the next load-more can run whatever the batch holds.
        loadingMore = false;
        // A null or empty batch marks the end. Load more then stays disabled until the next first
        // page calls resetNoMoreData.
        if (mProductions != null && mProductions.size() > 0) {
            mDataList.addAll(mProductions);
            mAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    // 关注后提示完善个人信息
    private Dialog followFillInfoDialog;

    /**
     * The first call builds the dialog, and showInstance shows it; later calls show the same
     * instance again.
     */
    public void showFollowFillInfoDialog() {
        if (followFillInfoDialog == null) {
            initFollowFillInfoDialog();
        } else {
            followFillInfoDialog.show();
        }
    }

    private void initFollowFillInfoDialog() {
        followFillInfoDialog = new MyAlertDialog(getContext(), "完善个人信息能提升被关注的机率哟", "取消", "去完善", new MyAlertDialog.MyAlertDialogListener() {
            @Override
            public void cancelOnClick() {
                followFillInfoDialog.dismiss();
            }

            @Override
            public void confirmOnClick() {
                followFillInfoDialog.dismiss();
                FillInfoActivity.show(getActivity(), true);
            }
        }).showInstance();
    }

    @SuppressLint("HandlerLeak")
    public class MyHandler extends Handler {
        WeakReference<BannerFragment> mFragment;

        private MyHandler(BannerFragment fragment) {
            mFragment = new WeakReference<BannerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The current fragment is fetched on each message through the weak reference.
            BannerFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADMAINDATA: // 加载主界面数据
                    // The reply data is a String decoded by segDecode into JSON holding "list"
                    // (the works) and "utags" (the menu tags). Non-String data is treated as an
                    // empty first page.
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            Map data_map = GsonUtil.fromJson(data, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<SubProduction> mProductions = GsonUtil.fromJson(data_map.get("list"), new TypeToken<ArrayList<SubProduction>>() {
                            }.getType());
                            List<String> Tags = GsonUtil.fromJson(data_map.get("utags"), new TypeToken<ArrayList<String>>() {
                            }.getType());
                            fragment.setSubscribeList(mProductions);
                            fragment.setMenuList(Tags);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // On a decode or parse failure, only the animation is stopped and the
                            // current list stays as it is.
                            finishLoad();
                        }
                    } else {
                        fragment.setSubscribeList(new ArrayList<>());
                    }
                    break;
                case LOADMORE: // 加载更多
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject1.getData());
                            Map map = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<SubProduction> subscribeProductions = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<SubProduction>>() {
                            }.getType());
                            // The page number comes back as a String; if it cannot be parsed, the
                            // catch below clears loadingMore.
                            fragment.currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.addProduction(subscribeProductions);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            loadingMore = false;
                            finishLoad();
                        }
                    } else {
                        // Non-String data counts as an empty batch, so load more ends with no more
                        // data.
                        fragment.addProduction(null);
                    }
                    break;
                case LOADCOMMENTDATA: // 加载评论列表
                    BaseObject baseObject2 = (BaseObject) msg.obj;
                    if (baseObject2.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject2.getData());
                            MyLog.Log("LOADCOMMENTDATA", data);
                            // Comment replies are decoded and passed to requestCallback only if
                            // initRequestCallback set one; otherwise they are dropped after
                            // logging.
                            if (requestCallback != null) {
                                requestCallback.loadCommentData(data);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }

                    break;
                case LOADMORECOMMENT: // 加载更多评论
                    BaseObject baseObject3 = (BaseObject) msg.obj;
                    if (baseObject3.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject3.getData());
                            MyLog.Log("LOADMORECOMMENT", data);
                            if (requestCallback != null) {
                                requestCallback.loadMoreComment(data);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case COMMENTMODELTAG: // 评论模型标记
                    BaseObject baseObject4 = (BaseObject) msg.obj;
                    if (baseObject4.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject4.getData());
                            MyLog.Log("COMMENTMODELTAG", data);
                            if (requestCallback != null) {
                                requestCallback.commentModelTag(data);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case ADDCOMMENT: // 添加评论
                    BaseObject baseObject5 = (BaseObject) msg.obj;
                    if (baseObject5.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject5.getData());
                            MyLog.Log("ADDCOMMENT", data);
                            if (requestCallback != null) {
                                requestCallback.addCommentCall(data);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case DELCOMMENT: // 删除评论
                    // The delete reply's payload is not read; the callback is only told that a
                    // delete finished.
                    if (requestCallback != null) {
                        requestCallback.delComment();
                    }
                    break;
                case LIKETAG: // 点赞
                    BaseObject baseObject6 = (BaseObject) msg.obj;
                    if (baseObject6.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject6.getData());
                            Map data_map = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // A like reply nests status and id under "data", unlike the collect
                            // and follow replies. Numbers are cast to Double, as Gson produces for
                            // untyped maps, then truncated, so 1.0 becomes 1.
                            int ftype = ((Double) ((Map) data_map.get("data")).get("status")).intValue();
                            String id = (String) ((Map) data_map.get("data")).get("id");
                            fragment.mAdapter.setLikeState(ftype, id);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case COLLECTTAG: // 收藏
                    BaseObject baseObject7 = (BaseObject) msg.obj;
                    if (baseObject7.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject7.getData());
                            Map data_map = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            int status = ((Double) data_map.get("status")).intValue();
                            String id = (String) data_map.get("id");
                            fragment.mAdapter.setCollectState(status, id);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case FOLLOWADD: // 添加关注
                // Adding and cancelling a follow share one handler, because the reply's "ftype"
                // carries the new state for the adapter.
                case FOLLOWCANCEL: // 取消关注
                    BaseObject baseObject8 = (BaseObject) msg.obj;
                    if (baseObject8.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject8.getData());
                            Map data_map = GsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            int ftype = ((Double) data_map.get("ftype")).intValue();
                            String id = (String) data_map.get("id");
                            fragment.mAdapter.setFType(ftype, id);
                            // The fill-info prompt appears only when the reply has "isFillInfo"
                            // set to true.
                            if (data_map.containsKey("isFillInfo")
                                    && ((boolean) data_map.get("isFillInfo"))) {
                                fragment.showFollowFillInfoDialog();
                            }
                            // Copies the follow state into the home fragment's myFragment so both
                            // views show the same state.
                            homeFragment.myFragment.setFriendIv(ftype);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Besides showing the error, this clears loadingMore and stops any animation, so a
                // failed request does not block later loads.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();

                    loadingMore = false;
                    finishLoad();
                    break;
            }
        }
    }

    @Override
    public void initRequestCallback(RequestCallback requestCallback) {
        super.initRequestCallback(requestCallback);
        // Kept in a field here because MyHandler reads requestCallback directly when forwarding
        // comment replies.
        this.requestCallback = requestCallback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped in a try, so an error from EventBus is only printed and does
        // not stop onDestroy.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // MsgLick and MsgCollect events update the adapter, with the event's count as the new
        // state and its message as the item id; other event types are ignored.
        if (event != null)
            switch (event.getType()) {
                case MsgLick:
                    mAdapter.setLikeState(event.getCount(), event.getMessage());
                    break;
                case MsgCollect:
                    mAdapter.setCollectState(event.getCount(), event.getMessage());
                    break;
                default:
                    return;
            }
    }
}
