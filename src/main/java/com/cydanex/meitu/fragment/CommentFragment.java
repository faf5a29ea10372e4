/*
 * Shows a paged, pull-to-refresh list of evaluated works fetched from the server. Two tabs choose
 * between the evaluate-works/clist and evaluate-works/nlist endpoints, and an optional tag filters
 * both. Requests go out through OKHttpUtils tagged with a message code, and the reply returns to
 * MyHandler. MyHandler decodes the payload with RSAUtil.segDecode, parses it with Gson, and then
 * rebuilds the adapter, appends a page, or hands the text to the registered RequestCallback. The
 * selected state of tabs_1, the tag field and currentPage are shared by the loaders and the
 * handler. When the first tab comes back empty, the fragment hides the tab row and reloads from
 * the second endpoint.
 */
package com.cydanex.meitu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.OldPublishActivity;
import com.cydanex.meitu.activity.ScanActivity;
import com.cydanex.meitu.adpater.CommentAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AtUserId;
import com.cydanex.meitu.model.CommentList;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.model.SubscribeMenu;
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

public class CommentFragment extends BaseFragment {
    /**
     * Message codes passed to OKHttpUtils and returned as msg.what in MyHandler; -1 is the failure
     * code. LOADMAINDATA is also reused as the request code checked in onActivityResult.
     */
    private static final int LOADMAINDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int LOADCOMMENTDATA = 1002;
    private static final int LOADMORECOMMENT = 1003;
    private static final int COMMENTMODELTAG = 4000;
    private static final int ADDCOMMENT = 1006;
    private static final int DELCOMMENT = 1007;
    private static final int NICKNAMETOID = 1008;
    private static final int LOADHIDE = 1009;
    TabLayout commentTabs;
    View titleLayout;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    MyHandler mHandler;
    private LinearLayout lin_first;
    private TextView tv_glance, tv_context, tv_join;
    private TextView tabs_1, tabs_2;
    private LinearLayout lin_tab;
    /**
     * Aliases the list inside the latest main-load response; addProduction appends later pages
     * into this same list that the adapter displays.
     */
    private List<CommentList.ListALl> commentListList;
    private CommentAdapter commentAdapter;
    private CommentCullingFragment cullingFragment;
    private CommnetNewsFragment newsFragment;
    ViewPager commentViewPager;
    /**
     * Last page the server confirmed; loadMore asks for currentPage + 1, and every LOADMAINDATA
     * reply resets it to 1.
     */
    int currentPage = 1;
    HomeFragment_old homeFragment;
    /**
     * The value "全部" means no filter: each list request leaves out the tag parameter while it
     * holds this value.
     */
    String tag = "全部";
    boolean needRefreshMenu = true;

    private long lastTime;
    private boolean tabHide = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        // Looks the sibling fragment up by the "home" tag in the activity's fragment manager;
        // homeFragment stays null if none is found or it has another type. getActivity() must be
        // non-null here, which holds while the view is being created.
        Fragment homeFg = getActivity().getSupportFragmentManager().findFragmentByTag("home");
        if (homeFg instanceof HomeFragment_old) {
            homeFragment = (HomeFragment_old) homeFg;
        }
        // The handler must exist before loadMainData posts a request, and initViews must run first
        // because loadMainData reads tabs_1's selected state.
        mHandler = new MyHandler(this);
        initViews(view);
        loadMainData();

        return view;
    }


    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.layout_titleLayout);
        commentTabs = view.findViewById(R.id.tabs);
        commentViewPager = view.findViewById(R.id.viewPager);
        lin_first = view.findViewById(R.id.comment_lin_first);
        tv_glance = view.findViewById(R.id.comment_tv_glance);
        tv_context = view.findViewById(R.id.comment_tv_context);
        tv_join = view.findViewById(R.id.comment_tv_join);

        tabs_1 = view.findViewById(R.id.tabs_1);
        tabs_2 = view.findViewById(R.id.tabs_2);
        lin_tab = view.findViewById(R.id.lin_tab);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        recyclerView = view.findViewById(R.id.culling_recyclerview);

        viewDispose();
    }

    private void viewDispose() {
        // Users whose session type is "COMMENT" get a button that opens their review list;
        // everyone else gets a button that opens the publish screen with an empty photo list and
        // the argument "1".
        if ("COMMENT".equals(ApplicationConst.session.getUserType())) {
            tv_join.setText("我的点评");
            tv_join.setOnClickListener(v -> {
                startActivity(new Intent(getContext(), InviteCommentActivity.class));
            });
        } else {
            tv_join.setText("参与投稿");
            tv_join.setOnClickListener(v -> {
                OldPublishActivity.show(getContext(), new ArrayList<PhotoBean>(), "1");
            });
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // tabs_1 starts selected, so the first loadMainData call hits the clist endpoint; the
        // selected flag of tabs_1 is what each loader checks to pick its endpoint.
        tabs_1.setSelected(true);
        tabs_1.setOnClickListener(v -> {
            // The selection flags must be updated before reloadData, since reloadData only logs
            // its position and loadMainData picks the endpoint from tabs_1.isSelected().
            tabs_1.setSelected(true);
            tabs_2.setSelected(false);

            tabs_1.setTextColor(getResources().getColor(R.color.black));
            tabs_2.setTextColor(getResources().getColor(R.color.ninefour));
            reloadData(0);
        });

        tabs_2.setOnClickListener(v -> {
            tabs_2.setSelected(true);
            tabs_1.setSelected(false);

            tabs_2.setTextColor(getResources().getColor(R.color.black));
            tabs_1.setTextColor(getResources().getColor(R.color.ninefour));
            reloadData(1);
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh clears any tag filter and reloads page 1; the LOADMAINDATA
                // branch of the handler ends the refresh animation.
                needRefreshMenu = true;
                tag = "全部";
                loadMainData();
            }
        });
    }

    public void loadData(SubscribeMenu menu) {
        // Stores the menu title in tag, which every list request sends unless it is "全部", then
        // reloads page 1 of the current tab.
        tag = menu.getTile();
        this.loadMainData();
    }

    /**
     * Always requests page 1 and answers under LOADMAINDATA whichever endpoint is used, so the
     * same handler branch rebuilds the list for both tabs.
     */
    protected void loadMainData() {//加载主页数据
        Map<String, String> params = new HashMap<>();
        params.put("page", 1 + "");
        if (!"全部".equals(tag))
            params.put("tag", tag);

        if (tabs_1.isSelected()) {
            new OKHttpUtils("evaluate-works/clist", LOADMAINDATA, params).postRequest(mHandler);
        } else {
            new OKHttpUtils("evaluate-works/nlist", LOADMAINDATA, params).postRequest(mHandler);
        }
    }

    /**
     * Fallback used when the first tab returns nothing. It hides the tab row and forces tabs_2
     * selected, so later loadMore calls also use nlist. Its reply arrives under LOADHIDE rather
     * than LOADMAINDATA.
     */
    protected void loadMainDataHide() {
        lin_tab.setVisibility(View.GONE);

        tabs_1.setSelected(false);
        tabs_2.setSelected(true);
        //加载主页数据 - 从最新获取
        Map<String, String> params = new HashMap<>();
        params.put("page", 1 + "");
        if (!"全部".equals(tag))
            params.put("tag", tag);
        new OKHttpUtils("evaluate-works/nlist", LOADHIDE, params).postRequest(mHandler);
    }

    /**
     * Requests the page after currentPage; for example, with currentPage 1 it sends page "2". It
     * uses the same tag rule and tab-based endpoint choice as loadMainData and answers under
     * LOADMORE.
     */
    protected void loadMore() {
        Map params = new HashMap();
        params.put("page", "" + (currentPage + 1));
        if (!"全部".equals(tag))
            params.put("tag", tag);

        if (tabs_1.isSelected()) {
            new OKHttpUtils("evaluate-works/clist", LOADMORE, params).postRequest(mHandler);
        } else {
            new OKHttpUtils("evaluate-works/nlist", LOADMORE, params).postRequest(mHandler);
        }
    }

    private void reloadData(int position) {
        loadMainData();
        MyLog.d("reloadData", "" + position);
    }

    // 初始化列表数据
    private void initAdapterData(CommentList commentList) {
        // Each successful main load replaces the adapter with a new CommentAdapter over the
        // response list, rather than updating the old one. When the response or its list is null,
        // the previous adapter stays and only load-more is turned off.
        if (commentList != null && commentList.getList() != null) {
            commentListList = commentList.getList();

            commentAdapter = new CommentAdapter(commentListList, mHandler, this);
            commentAdapter.setHasStableIds(true);
            recyclerView.setAdapter(commentAdapter);
            commentAdapter.addListener(new CommentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, CommentList.ListALl item) {
                    // Opens the image viewer on a fixed list of four image addresses, starting at
                    // index 1; the clicked position and item are not used.
                    List<String> imageList = new ArrayList<String>();
                    imageList.add("https://img.example/backend/2021/10/08/l_1633653504_zXJXHUQ4.png");
                    imageList.add("https://img.example/backend/2021/10/08/l_1633653495_mCNqNvjH.png");
                    imageList.add("https://img.example/backend/2021/10/08/l_1633653523_moNvNbZq.png");
                    imageList.add("https://img.example/backend/2021/10/08/l_1633653529_JbRrzhdM.png");
                    ScanActivity.show(getContext(), imageList, 1);
                }
            });
            // The participation and view counts and the top description come from the response and
            // are shown only while the first tab is selected.
            if (tabs_1.isSelected()) {
                tv_glance.setText(commentList.getWnum() + "人参与·" + commentList.getView_num() + "浏览");
                tv_context.setText(commentList.getTop_description());
            }

            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                    loadMore();
                }
            });
            // Load-more is offered only when the first page has more than 9 items. For example, 9
            // items leaves it disabled and 10 items makes reSetLoadMore enable it.
            if (commentListList.size() <= 9)
                refreshLayout.setEnableLoadMore(false);
            reSetLoadMore();
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }


    /**
     * Handles a LOADMORE reply. A non-empty page closes the footer, appends into the shared list,
     * redraws and re-checks the load-more threshold. A null or empty page marks the footer as
     * having no more data, which stays until the next LOADMAINDATA reply calls resetNoMoreData.
     */
    protected void addProduction(CommentList commentList) {
        if (commentList != null && commentList.getList() != null) {
            if (commentList.getList().size() > 0) {
                refreshLayout.closeHeaderOrFooter();
                if (commentListList != null)
                    commentListList.addAll(commentList.getList());
                commentAdapter.notifyDataSetChanged();
                reSetLoadMore();
            } else
                refreshLayout.finishLoadMoreWithNoMoreData();
        } else
            refreshLayout.finishLoadMoreWithNoMoreData();
    }

    private void reSetLoadMore() {
        if (commentListList.size() > 9)
            refreshLayout.setEnableLoadMore(true);
    }

    /**
     * Returns the width in physical pixels from the application context's display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Multiplies by the display density and truncates; for example, 190 dp at density 2.75 gives
     * 522.5, stored as 522.
     */
    private int convertDpToPixel(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int px = (int) (dp * density);
        return px;
    }

    /**
     * Divides by the display density and truncates; for example, 1080 px at density 3.0 gives 360.
     */
    private int convertPixelToDp(int px) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int dp = (int) (px / density);
        return dp;
    }

    /**
     * Sizes lin_first at 190 dp scaled by screen width over 375 using integer division. For
     * example, a 1080 px screen gives 1080 / 375 = 2, so the height is 380 dp, which is 1140 px at
     * density 3. A zero width keeps 190 dp. The new LinearLayout params replace the old ones with
     * full width.
     */
    private void setLinFirstBackGround() {
        ViewGroup.MarginLayoutParams linParams = (ViewGroup.MarginLayoutParams) lin_first.getLayoutParams(); //取控件当前的布局参数
        int screenWidth = getScreenWidth(getContext());

        int linHeight = 190;
        if (screenWidth > 0) {
            linHeight = (screenWidth / 375) * 190;
        }
        linHeight = convertDpToPixel(linHeight);

        MyLog.d("screenWidth - linHeight", screenWidth + " - " + linHeight);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, linHeight);
        lin_first.setLayoutParams(linearParams);
    }

    private NewsChangeState newsChangeState;

    /**
     * Stores the callback whose showCallBack and hideCallBack methods take no arguments.
     */
    public void initChangeNewsTab(NewsChangeState newsChangeState) {
        this.newsChangeState = newsChangeState;
    }

    /**
     * Expects every tab to carry a custom view containing R.id.tv_tab_title, otherwise
     * findViewById is called on null. Both the selected and unselected callbacks call reloadData,
     * so a single tab switch sends two main-load requests.
     */
    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            View tabLayoutView = tab.getCustomView();
            TextView tvTab = tabLayoutView.findViewById(R.id.tv_tab_title);
            tvTab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            reloadData(position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            View tabLayoutView = tab.getCustomView();
            TextView tvTab = tabLayoutView.findViewById(R.id.tv_tab_title);
            tvTab.setTextColor(ContextCompat.getColor(getContext(), R.color.ninefour));
            reloadData(position);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Ends whichever gesture is running, refresh or load-more, so a failed request does not leave
     * a spinner on screen; in any other state it does nothing.
     */
    private void finishLoad() {
        if (RefreshState.Refreshing == refreshLayout.getState()) {//如果下拉刷新
            refreshLayout.finishRefresh();
        } else if (RefreshState.Loading == refreshLayout.getState()) {//如果上拉加载
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code LOADMAINDATA is handled. Its "name" extra is
        // logged and passed to the callback's atNickName, and a missing Intent is ignored.
        if (requestCode == LOADMAINDATA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String atNickName = data.getStringExtra("name");
                MyLog.Log(atNickName);
                if (requestCallback != null)
                    requestCallback.atNickName(atNickName);
            }
        }
    }

    /**
     * Receiver for the comment-related replies; when it is null, those decoded results are
     * dropped.
     */
    BaseFragment.RequestCallback requestCallback;

    @Override
    public void initRequestCallback(BaseFragment.RequestCallback requestCallback) {
        super.initRequestCallback(requestCallback);
        this.requestCallback = requestCallback;
    }

    /**
     * Holds the fragment through a WeakReference. Being an inner class, it also reads fields such
     * as currentPage and refreshLayout directly from the enclosing fragment.
     */
    public class MyHandler extends Handler {
        WeakReference<CommentFragment> mFragment;

        private MyHandler(CommentFragment fragment) {
            mFragment = new WeakReference<CommentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentFragment fragment = mFragment.get();
            switch (msg.what) {
                case -1://返回失败接口
                    // Shows a toast only for a non-empty error text, but always calls finishLoad
                    // so the refresh or load-more gesture is closed.
                    if (!TextUtils.isEmpty((String) msg.obj)) {

                        HGToast.makeText(fragment.getActivity(), (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }
                    finishLoad();
                    break;
                case LOADMAINDATA://获取作品流接口
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if (baseObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) baseObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("resultLOADMAINDATA", result);

                            CommentList commentList = GsonUtil.fromJson(result, CommentList.class);
                            fragment.initAdapterData(commentList);
                            // If the first tab returns a null or empty list, the fragment falls
                            // back to the nlist endpoint. initAdapterData has already run with
                            // that empty result and turned load-more off, and the LOADHIDE reply
                            // rebuilds the adapter.
                            if (fragment.tabs_1.isSelected()) {
                                if (commentList == null
                                        || commentList.getList() == null
                                        || commentList.getList().size() == 0) {
                                    fragment.loadMainDataHide();
                                }
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    // This runs even when the data is not a String or decoding failed, so the page
                    // counter and refresh state are reset after every main-load reply.
                    currentPage = 1;
                    //此处关闭刷新，重置底部刷新
                    if (RefreshState.Refreshing == refreshLayout.getState()) {//如果下拉刷新
                        refreshLayout.finishRefresh();
                    }
                    // After any main load, a pull-to-refresh or a tab switch, this clears the
                    // "no more data" state that addProduction may have set, so paging can start
                    // again.
                    refreshLayout.resetNoMoreData();
                    break;
                case LOADHIDE://获取作品流接口
                    BaseObject baseObjectHide = (BaseObject) msg.obj;
                    if (baseObjectHide.getData() instanceof String) {
                        try {
                            String resultJson = (String) baseObjectHide.getData();
                            String result = RSAUtil.segDecode(resultJson);

                            MyLog.Log("resultresultresult", result);

                            CommentList commentList = GsonUtil.fromJson(result, CommentList.class);
                            fragment.initAdapterData(commentList);
                            // If the fallback list is also empty, the tab row stays hidden and
                            // tabs_2 stays selected, so later requests keep using nlist.
                            if (commentList == null
                                    || commentList.getList() == null
                                    || commentList.getList().size() == 0) {

                                fragment.lin_tab.setVisibility(View.GONE);
                                fragment.tabs_2.setSelected(true);
                                fragment.tabs_1.setSelected(false);
                            }
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORE://获取更多作品流接口
                    BaseObject loadMoreObject = (BaseObject) msg.obj;
                    if (loadMoreObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) loadMoreObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            CommentList commentList = GsonUtil.fromJson(result, CommentList.class);
                            MyLog.Log("resultLOADMORE", result);

                            // The page number comes from the server's own page string. For
                            // example, "3" sets currentPage to 3, so the next loadMore asks for 4.
                            // A null or non-numeric page throws NumberFormatException, which the
                            // catch below turns into the end of data.
                            if (commentList != null) {
                                fragment.currentPage = Integer.parseInt(commentList.getPage());
                            }

                            fragment.addProduction(commentList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            fragment.addProduction(null);
                        }
                    } else
                        fragment.addProduction(null);
                    break;
                // This case and the next three forward the decoded JSON text to the callback
                // without parsing it; the callback does the parsing.
                case LOADCOMMENTDATA:
                    BaseObject commentObject = (BaseObject) msg.obj;
                    if (commentObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) commentObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("LOADCOMMENTDATA", result);

                            if (requestCallback != null)
                                requestCallback.loadCommentData(result);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case LOADMORECOMMENT:
                    BaseObject loadMoreCommentObject = (BaseObject) msg.obj;
                    if (loadMoreCommentObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) loadMoreCommentObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("LOADMORECOMMENT", result);

                            if (requestCallback != null)
                                requestCallback.loadMoreComment(result);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case COMMENTMODELTAG:
                    BaseObject CommentModelObject = (BaseObject) msg.obj;
                    if (CommentModelObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) CommentModelObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("COMMENTMODELTAG", result);

                            if (requestCallback != null)
                                requestCallback.commentModelTag(result);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                case ADDCOMMENT:
                    BaseObject addCommentObject = (BaseObject) msg.obj;
                    if (addCommentObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) addCommentObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("ADDCOMMENT", result);

                            if (requestCallback != null)
                                requestCallback.addCommentCall(result);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // Ignores msg.obj and only tells the callback that a delete finished.
                case DELCOMMENT:
                    if (requestCallback != null)
                        requestCallback.delComment();
                    break;
                // Resolves a nickname reply into an AtUserId and opens that user's home page with
                // the returned uid; a failed decode or parse leaves the screen unchanged.
                case NICKNAMETOID:
                    BaseObject nickNameObject = (BaseObject) msg.obj;
                    if (nickNameObject.getData() instanceof String) {
                        try {
                            String resultJson = (String) nickNameObject.getData();
                            String result = RSAUtil.segDecode(resultJson);
                            MyLog.Log("ADDCOMMENT", result);
                            AtUserId atUserId = GsonUtil.fromJson(result, AtUserId.class);
                            MyHomePageActivity.show(fragment.getContext(), atUserId.getUid());
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Registered through initChangeNewsTab; both callbacks take no arguments and return nothing.
     */
    public interface NewsChangeState {
        void showCallBack();
        void hideCallBack();
    }
}
