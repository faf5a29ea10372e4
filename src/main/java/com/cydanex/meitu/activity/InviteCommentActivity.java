/*
 * Shows a guest's profile header above two switchable comment lists, tabs_1 and tabs_2, which
 * share one RecyclerView with pull-to-refresh and load-more paging. Each request goes through
 * OKHttpUtils with a message code and mHandler, and MyHandler switches on that code to decode the
 * reply with RSAUtil.segDecode and parse it with GsonUtil. Parsed replies go to initAdapterData,
 * addProduction or setGuestData, or to the single RequestCallback registered through
 * initRequestCallback. Paging state is held in commentListList and currentPage, which the load
 * methods and the handler both read and write. The selected tab picks which endpoint a load calls,
 * and it also decides whether a late reply is used or dropped.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CommentAdapter;
import com.cydanex.meitu.adpater.CommentFragmentPagerAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.fragment.CommentCullingFragment;
import com.cydanex.meitu.fragment.CommnetNewsFragment;
import com.cydanex.meitu.model.AtUserId;
import com.cydanex.meitu.model.CommentList;
import com.cydanex.meitu.model.GuestInfo;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.cydanex.meitu.view.MyCornerImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请点评
 *
 */
public class InviteCommentActivity extends BaseActivity {
    /**
     * Message codes passed to OKHttpUtils so that handleMessage can tell which request a reply
     * answers; -1 is also handled there as the error reply.
     */
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int LOADMORECOMMENT = 1003;
    private final static int ADDCOMMENT = 1006;
    private final static int DELCOMMENT = 1007;
    private static final int NICKNAMETOID = 1008;
    private static final int LOADHIDE = 1009;
    private static final int GET_GUEST = 1010;
    private static final int LOADOTHERDATA = 1011;
    private static final int LOADREVIEWEDDATA = 1012;
    private static final int LOADMOREREVIEWED = 1013;
    private static final int COMMENTMODELTAG = 4000;
    private CommentFragmentPagerAdapter pagerAdapter;
    private CommnetNewsFragment newsFragment;
    private CommentCullingFragment cullingFragment;
    TextView tv_authorName;
    TextView tv_authorOccupation;
    MyCornerImageView iv_head_author;

    TabLayout commentTabs;
    ViewPager commentViewPager;
    TextView tv_author_content;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    MyHandler mHandler;
    BaseFragment.RequestCallback requestCallback;
    private TextView tabs_1;
    private TextView tabs_2;
    private LinearLayout lin_tab;

    private CommentAdapter commentAdapter;
    /**
     * The list the current adapter displays; addProduction appends to this same object, so the
     * adapter sees new items once it is notified.
     */
    private List<CommentList.ListALl> commentListList;
    /**
     * Highest page shown so far; a page-1 reply resets it to 1, and a load-more reply sets it to
     * the page the server reports.
     */
    int currentPage = 1;//当前页
    private TextView tv_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler must exist before the loads below pass it to OKHttpUtils, and initView must run
        // first because loadMainData reads tabs_1's selection. The three requests are sent
        // together: the guest header, page 1 of the selected tab, and page 1 of the get-list
        // endpoint, whose only use here is the tabs_2 count.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_comment);
        mHandler = new MyHandler(this);
        initView();
        loadGuestData();
        loadMainData();
        loadOtherData();
    }

    private void initView() {
        setTitle("邀请点评");
        commentTabs = findViewById(R.id.tabs);
        commentViewPager = findViewById(R.id.viewPager);
        iv_head_author = findViewById(R.id.iv_head_author);
        tv_authorName = findViewById(R.id.tv_authorName);
        tv_authorOccupation = findViewById(R.id.tv_authorOccupation);
        tv_author_content = findViewById(R.id.tv_author_content);
        refreshLayout = findViewById(R.id.layout_refresh);
        viewDispose();
    }

    private void viewDispose() {
        // Wires the two text tabs as a manual switch: a click moves the selection and colours to
        // the clicked tab, then reloads page 1, so the new reply is routed by the new selection.
        tabs_1 = findViewById(R.id.tabs_1);
        tabs_2 = findViewById(R.id.tabs_2);
        lin_tab = findViewById(R.id.lin_tab);
        recyclerView = findViewById(R.id.culling_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Starting with tabs_1 selected makes the first loadMainData call get-wait.
        tabs_1.setSelected(true);
        tabs_1.setOnClickListener(v -> {
            tabs_1.setSelected(true);
            tabs_2.setSelected(false);
            tabs_1.setTextColor(getResources().getColor(R.color.black));
            tabs_2.setTextColor(getResources().getColor(R.color.ninefour));
            loadMainData();
        });
        tabs_2.setOnClickListener(v -> {
            tabs_2.setSelected(true);
            tabs_1.setSelected(false);
            tabs_2.setTextColor(getResources().getColor(R.color.black));
            tabs_1.setTextColor(getResources().getColor(R.color.ninefour));
            loadMainData();
        });
        // Pull-to-refresh reloads page 1 of whichever tab is selected; the handler ends the
        // refresh animation when the reply arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMainData();
            }
        });
    }

    public void loadMainData() {
        // Always asks for page 1, using get-wait with LOADMAINDATA when tabs_1 is selected and
        // get-list with LOADREVIEWEDDATA otherwise.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        if (tabs_1.isSelected()) {
            new OKHttpUtils("evaluate-note/get-wait", LOADMAINDATA, params).postRequest(mHandler);
        } else {
            new OKHttpUtils("evaluate-note/get-list", LOADREVIEWEDDATA, params).postRequest(mHandler);
        }
    }

    public void loadMore() {
        // Asks for the page after currentPage, e.g. currentPage 2 sends "3". currentPage is not
        // advanced here; the LOADMORE and LOADMOREREVIEWED reply sets it.
        Map<String, String> params = new HashMap<>();
        params.put("page", (currentPage + 1) + "");
        if (tabs_1.isSelected()) {
            new OKHttpUtils("evaluate-note/get-wait", LOADMORE, params).postRequest(mHandler);
        } else {
            new OKHttpUtils("evaluate-note/get-list", LOADMOREREVIEWED, params).postRequest(mHandler);
        }
    }

    private void loadOtherData() {
        // Fetches page 1 of get-list whatever tab is selected; its reply only sets the tabs_2
        // label count.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        new OKHttpUtils("evaluate-note/get-list", LOADOTHERDATA, params).postRequest(mHandler);
    }

    private void initAdapterData(CommentList result) {
        // Builds a new adapter on each page-1 reply, with the boolean flag true for tabs_1 and
        // false for tabs_2, so earlier pages are dropped.
        if (result != null && result.getList() != null) {
            commentListList = result.getList();
            if (tabs_1.isSelected()) {
                commentAdapter = new CommentAdapter(commentListList, mHandler, InviteCommentActivity.this, true);
            } else {
                commentAdapter = new CommentAdapter(commentListList, mHandler, InviteCommentActivity.this, false);
            }
            commentAdapter.setHasStableIds(true);
            recyclerView.setAdapter(commentAdapter);
            commentAdapter.addListener(new CommentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, CommentList.ListALl content) {

                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    loadMore();
                }
            });
            // Together with reSetLoadMore, load-more ends up enabled only when the first page has
            // 10 or more items; 9 or fewer turns it off.
            if (commentListList.size() <= 9) {
                refreshLayout.setEnableLoadMore(false);
            }
            reSetLoadMore();
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        // The count in the label is the size of the list loaded so far, not a server total.
        if (commentListList != null) {
            if (tabs_1.isSelected()) {
                tabs_1.setText("待点评 (" + commentListList.size() + ")");
            } else {
                tabs_2.setText("已点评 (" + commentListList.size() + ")");
            }
        }

    }

    protected void addProduction(CommentList result) {
        // Only a non-empty page is appended, in place, to the list the adapter holds; a null or
        // empty page shows the no-more-data footer instead. This relies on initAdapterData having
        // set commentAdapter already.
        if (result != null && result.getList() != null && result.getList().size() > 0) {
            refreshLayout.closeHeaderOrFooter();
            if (commentListList != null) {
                commentListList.addAll(result.getList());
            }
            commentAdapter.notifyDataSetChanged();
            reSetLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void reSetLoadMore() {
        // Can only switch load-more on; disabling is done in initAdapterData.
        if (commentListList.size() > 9) {
            refreshLayout.setEnableLoadMore(true);
        }
    }

    private void finishLoad() {
        // Ends whichever animation is running, refresh or load-more; it is used when an error
        // reply arrives.
        if (RefreshState.Refreshing == refreshLayout.getState()) {
            refreshLayout.finishRefresh();
        } else if (RefreshState.Loading == refreshLayout.getState()) {
            refreshLayout.finishLoadMore();
        }
    }

    private class MyHandler extends Handler {
        /**
         * Holds the activity weakly for the message cases, but as an inner class it also reads
         * outer fields such as currentPage, refreshLayout and requestCallback directly.
         */
        WeakReference<InviteCommentActivity> mActivity;

        private MyHandler(InviteCommentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InviteCommentActivity activity = mActivity.get();
            switch (msg.what) {
                case LOADMAINDATA:
                case LOADREVIEWEDDATA:
                    // A page-1 reply for the tab that is no longer selected is dropped.
                    if ((msg.what == LOADMAINDATA) != activity.tabs_1.isSelected()) {
                        break;
                    }
                    // Same pattern as the other data cases: only a String payload is decoded and
                    // parsed, and any decode or parse exception is logged and the reply skipped.
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) baseObject.getData());
                            MyLog.Log("resultLOADMAINDATA", result);
                            CommentList mainDataModel = GsonUtil.fromJson(result, CommentList.class);
                            activity.initAdapterData(mainDataModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    // Runs even if decoding failed, so paging restarts from page 1 after any
                    // page-1 reply for the selected tab.
                    currentPage = 1;
                    if (RefreshState.Refreshing == refreshLayout.getState()) {
                        refreshLayout.finishRefresh();
                    }
                    // A new page 1 after the no-more-data footer was shown would otherwise leave
                    // pull-up disabled.
                    refreshLayout.resetNoMoreData();//恢复上拉状态
                    break;
                case LOADOTHERDATA:
                    BaseObject otherbaseObject = (BaseObject) msg.obj;
                    if (otherbaseObject.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) otherbaseObject.getData());
                            MyLog.Log("resultresultresult", result);
                            CommentList mainDataModel = GsonUtil.fromJson(result, CommentList.class);
                            // A null model or list shows a count of 0.
                            if (mainDataModel != null && mainDataModel.getList() != null) {
                                activity.tabs_2.setText("已点评 (" + mainDataModel.getList().size() + ")");
                            } else {
                                activity.tabs_2.setText("已点评 (0)");
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                case LOADMOREREVIEWED:
                    // A page for the tab that is no longer selected is not appended.
                    if ((msg.what == LOADMORE) != activity.tabs_1.isSelected()) {
                        activity.refreshLayout.finishLoadMore();
                        break;
                    }
                    // The reply for the tab that is still selected is appended to the list shown
                    // now.
                    BaseObject baseObject1 = (BaseObject) msg.obj;
                    if (baseObject1.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) baseObject1.getData());
                            CommentList mainDataModel = GsonUtil.fromJson(result, CommentList.class);
                            if (mainDataModel != null) {
                                // Takes the page number from the server reply, so the next
                                // loadMore asks for the page after it. A non-numeric page throws
                                // and ends in the catch below, which shows the no-more-data
                                // footer.
                                activity.currentPage = Integer.parseInt(mainDataModel.getPage());
                            }
                            activity.addProduction(mainDataModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.addProduction(null);
                        }
                    } else {
                        activity.addProduction(null);
                    }
                    break;
                // This case and the comment cases below only forward the decoded text to
                // requestCallback. With no callback registered, the reply is decoded and then
                // dropped.
                case ADDCOMMENT://新增评论回调
                    BaseObject addComent = (BaseObject) msg.obj;
                    if (addComent.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) addComent.getData());
                            MyLog.Log("ADDCOMMENT", result);
                            if (requestCallback != null) {
                                requestCallback.addCommentCall(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case DELCOMMENT://删除评论回调
                    if (requestCallback != null) {
                        requestCallback.delComment();
                    }
                    break;
                case NICKNAMETOID://用户名转uid
                    BaseObject nametoid = (BaseObject) msg.obj;
                    if (nametoid.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) nametoid.getData());
                            MyLog.Log("ADDCOMMENT", result);
                            AtUserId mainDataModel = GsonUtil.fromJson(result, AtUserId.class);
                            // Opens the profile screen for the uid resolved from the nickname.
                            MyHomePageActivity.show(activity, mainDataModel.getUid());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADCOMMENTDATA:
                    BaseObject baseObjectComment = (BaseObject) msg.obj;
                    if (baseObjectComment.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) baseObjectComment.getData());
                            MyLog.Log("LOADCOMMENTDATA", result);
                            if (requestCallback != null) {
                                requestCallback.loadCommentData(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORECOMMENT:
                    BaseObject baseMoreComment = (BaseObject) msg.obj;
                    if (baseMoreComment.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) baseMoreComment.getData());
                            MyLog.Log("LOADMORECOMMENT", result);
                            if (requestCallback != null) {
                                requestCallback.loadMoreComment(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case COMMENTMODELTAG:
                    BaseObject models = (BaseObject) msg.obj;
                    if (models.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) models.getData());
                            MyLog.Log("COMMENTMODELTAG", result);
                            if (requestCallback != null) {
                                requestCallback.commentModelTag(result);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case GET_GUEST:
                    BaseObject guest = (BaseObject) msg.obj;
                    // Code 200 marks the session user type as "COMMENT"; any other code, 400
                    // included, sets "NORMAL".
                    if (guest.getCode() == 400) {
                        ApplicationConst.session.setUserType("NORMAL");
                    } else {
                        if (guest.getCode() == 200) {
                            ApplicationConst.session.setUserType("COMMENT");
                        } else {
                            ApplicationConst.session.setUserType("NORMAL");
                        }
                    }

                    // The header is filled only when the reply also carries a String payload.
                    if (guest.getData() instanceof String) {
                        try {
                            String result = RSAUtil.segDecode((String) guest.getData());
                            activity.setGuestData(GsonUtil.fromJson(result, GuestInfo.class));
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case -1:
                    // For code -1, msg.obj is read as the error text; it is shown only if
                    // non-empty, and any running refresh or load-more animation is then stopped.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    finishLoad();
                    break;
                // Handled with no action.
                case LOADHIDE:
                    break;
            }
        }
    }

    protected void loadGuestData() {
        HashMap<String, String> param = new HashMap<>();
        new OKHttpUtils("evaluate-guest/get-guest", GET_GUEST, param).postRequest(mHandler);
    }

    protected void setGuestData(GuestInfo guestInfo) {
        // A null model leaves the header unchanged; the avatar shows a placeholder until Glide has
        // loaded it.
        if (guestInfo != null) {
            Glide.with(this).load(guestInfo.getAvatar()).placeholder(R.drawable.photo_placeholder).into(iv_head_author);
            tv_authorName.setText(guestInfo.getNickname());
            tv_authorOccupation.setText(guestInfo.getSmall_description());
            tv_author_content.setText(guestInfo.getDescription());
        }
    }

    /**
     * 点评待更改tab
     *
     * @param position
     * @param value
     */
    public void changeTabsValues(int position, String value) {
        // Position 0 gets the first title prefix and any other position gets the second, each with
        // the value in parentheses, e.g. (0, "3") gives "待点评 (3)".
        MyLog.Log(position + "-" + value);
        if (position == 0) {
            pagerAdapter.setPageTitle(position, "待点评 (" + value + ")");
        } else {
            pagerAdapter.setPageTitle(position, "已点评 (" + value + ")");
        }
    }

    /**
     * 选择Fragment页面 刷新数据
     *
     * @param position
     */
    private void selectFragmentPage(int position) {
        // Position 0 reloads cullingFragment and any other position reloads newsFragment.
        if (position == 0) {
            cullingFragment.loadMainData();
        } else {
            newsFragment.loadMainData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 100 is what InviteCommentPublishActivity sets after a successful send. The
        // selected tab and the tabs_2 count are then both reloaded, so the new review moves
        // between the lists. This check does not look at requestCode.
        if (resultCode == 100) {//点评成功
            loadMainData();
            loadOtherData();
        }
        // Request 1000 with RESULT_OK passes the "name" extra to the registered callback, if there
        // is one.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {//@回调
            if (intent != null) {
                String name = intent.getStringExtra("name");
                MyLog.Log(name);
                if (requestCallback != null) {
                    requestCallback.atNickName(name);
                }
            }
        }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one; the forwarding cases in
     * MyHandler use whichever is set when a reply arrives.
     */
    public void initRequestCallback(BaseFragment.RequestCallback callBack) {
        requestCallback = callBack;
    }

    /**
     * Recolours tab titles and reloads the matching page; each tab must have a custom view with
     * tv_tab_title, or getCustomView() returns null and findViewById throws.
     */
    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            TextView viewById = tab.getCustomView().findViewById(R.id.tv_tab_title);
            viewById.setTextColor(ContextCompat.getColor(InviteCommentActivity.this, R.color.black));
            selectFragmentPage(position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getPosition();
            TextView viewById = tab.getCustomView().findViewById(R.id.tv_tab_title);
            viewById.setTextColor(ContextCompat.getColor(InviteCommentActivity.this, R.color.ninefour));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
