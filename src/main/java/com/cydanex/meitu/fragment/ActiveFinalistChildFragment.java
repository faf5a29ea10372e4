/*
 * Lists the selected works of one group of an activity, with pull-to-refresh, paging and voting.
 * Requests go through OKHttpUtils with a request code, and their replies come back to MyHandler.
 * MyHandler decrypts the payload with RSAUtil.segDecode, parses its "lists" field into Production
 * objects, and passes them to setDataList for page 1 or to addProduction for later pages. The vote
 * listener records the tapped row in votePosition before posting the vote, and the vote reply uses
 * that row to bump its count.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.adpater.ActiveFinalistListAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Production;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveFinalistChildFragment extends Fragment {

    private static final String ID = "id";
    private static final String GROUPID = "group_id";
    private static final String STEP = "step";
    private static final String TITLECOLOR = "titleColor";
    private static final String BGCOLOR = "bgColor";

    private String activeId;
    private String groupId;
    private int activeStep;
    private String titleColorStr;
    private String bgColorStr;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView productRv;

    private List<Production> mDataList;
    private ActiveFinalistListAdapter adapter;

    /**
     * Request codes passed to OKHttpUtils; a successful reply arrives with the same code in
     * msg.what, and an error reply carries it in arg1.
     */
    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;
    private static final int VOTETAG = 1002;
    private MyHandler mHandler;

    /**
     * Page number taken from the last load-more reply; loadMore asks for currentPage + 1, and
     * setDataList resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Row whose vote request is in flight, or -1 when there is none; the vote click listener sets
     * it and voteSuccess clears it.
     */
    private int votePosition = -1;

    public ActiveFinalistChildFragment() {
    }

    /**
     * Every value goes into the arguments bundle, so onCreateView can read it back after
     * recreation; the step and colors are only passed on to the list adapter.
     */
    public static ActiveFinalistChildFragment newInstance(String id, String groupId, int step, String titleColor, String bgColor) {
        ActiveFinalistChildFragment fragment = new ActiveFinalistChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(GROUPID, groupId);
        bundle.putInt(STEP, step);
        bundle.putString(TITLECOLOR, titleColor);
        bundle.putString(BGCOLOR, bgColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_finalist_child, container, false);
        activeId = getArguments().getString(ID);
        groupId = getArguments().getString(GROUPID);
        activeStep = getArguments().getInt(STEP);
        titleColorStr = getArguments().getString(TITLECOLOR);
        bgColorStr = getArguments().getString(BGCOLOR);
        // The handler must exist before loadMainData, because the request posts its reply to it.
        mHandler = new MyHandler(this);
        initViews(view);
        loadMainData();
        return view;
    }

    private class MyHandler extends Handler {
        /**
         * A weak reference, so the handler does not hold the fragment strongly while a reply is
         * pending.
         */
        WeakReference<ActiveFinalistChildFragment> mFragment;

        private MyHandler(ActiveFinalistChildFragment commonFragment) {
            mFragment = new WeakReference<ActiveFinalistChildFragment>(commonFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ActiveFinalistChildFragment commonFragment = mFragment.get();
            switch (msg.what) {
                // Error reply: obj holds the message text, and no toast is shown when that text is
                // empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(commonFragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // A failed first-page load or load-more closes the header or footer.
                    if (msg.arg1 == LOADDATA || msg.arg1 == LOADMORE)
                        commonFragment.refreshLayout.closeHeaderOrFooter();
                    break;
                case LOADDATA:
                    BaseObject responseObject = (BaseObject) msg.obj;
                    // Only a String payload is decrypted; any other payload on the first page is
                    // ignored.
                    if (responseObject.getData() instanceof String) {
                        try {
                            // The payload decrypts to JSON holding a "lists" array; any decryption
                            // or parse exception is logged and the header or footer is closed.
                            Map<String, Object> listMap = GsonUtil.fromJson(RSAUtil.segDecode((String) responseObject.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<Production> productionList = GsonUtil.fromJson(listMap.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            commonFragment.setDataList(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            commonFragment.refreshLayout.closeHeaderOrFooter();
                        }
                    }
                    break;
                case LOADMORE:
                    responseObject = (BaseObject) msg.obj;
                    if (responseObject.getData() instanceof String) {
                        try {
                            Map<String, Object> listMap = GsonUtil.fromJson(RSAUtil.segDecode((String) responseObject.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<Production> productionList = GsonUtil.fromJson(listMap.get("lists"), new TypeToken<ArrayList<Production>>() {
                            }.getType());
                            // The "pages" field arrives as a String and becomes currentPage, so a
                            // reply with "3" makes the next loadMore request page 4.
                            commonFragment.currentPage = Integer.parseInt((String)listMap.get("pages"));
                            commonFragment.addProduction(productionList);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            commonFragment.refreshLayout.closeHeaderOrFooter();
                        }
                    } else {
                        // A payload that is not a String is treated as an empty page, which ends
                        // load-more.
                        commonFragment.addProduction(null);
                    }
                    break;
                case VOTETAG:
                    HGToast.makeText(commonFragment.getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                    // Updates the row remembered in votePosition when the vote was posted.
                    commonFragment.voteSuccess();
                    break;
            }
        }
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        productRv = view.findViewById(R.id.rv_product);
        // Pull-to-refresh requests page 1 again, and setDataList then replaces the whole list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMainData();
            }
        });
    }

    /**
     * Always requests page 1; the reply arrives as LOADDATA and goes to setDataList.
     */
    protected void loadMainData() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", activeId);
        paramMap.put("group_id", groupId);
        paramMap.put("page", "1");
        new OKHttpUtils("activity/selected-works", LOADDATA, paramMap).postRequest(mHandler);
    }

    /**
     * Requests the page after currentPage, for example page 2 when currentPage is 1.
     */
    protected void loadMore() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", activeId);
        paramMap.put("group_id", groupId);
        paramMap.put("page", (currentPage+1) + "");
        new OKHttpUtils("activity/selected-works", LOADMORE, paramMap).postRequest(mHandler);
    }

    /**
     * Replaces the list with a first page by building a new list and adapter and wiring the vote,
     * item and load-more listeners again. A null or empty result only disables load-more and
     * leaves the previous adapter showing.
     */
    protected void setDataList(List<Production> products) {
        currentPage = 1;
        refreshLayout.closeHeaderOrFooter();
        if (products != null && products.size() > 0) {
            mDataList = new ArrayList<>();
            mDataList.addAll(products);
            adapter = new ActiveFinalistListAdapter(getActivity(), mDataList, activeStep, bgColorStr, titleColorStr);
            productRv.setAdapter(adapter);
            adapter.setOnItemVoteClickListener(new ActiveFinalistListAdapter.OnItemVoteClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Kept so the VOTETAG reply knows which row to update; a second tap before
                    // that reply arrives overwrites it.
                    votePosition = position;
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("cid", activeId);
                    // "cid" carries the activity id and "wid" the id of the tapped work.
                    paramMap.put("wid", mDataList.get(position).getId());
                    new OKHttpUtils("activity/vote-add", VOTETAG, paramMap).postRequest(mHandler);
                }
            });
            adapter.addListener(new ActiveFinalistListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Production product) {
                    // Tapping a row opens that work in ContentActivity by its id.
                    ContentActivity.show(getActivity(), mDataList.get(position).getId(), 1);
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    loadMore();
                }
            });
            // A first page of five or fewer works is taken as the whole list, so load-more is
            // turned off; six or more turn it on.
            if (products.size() <= 5) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Appends a later page and closes the footer; a null or empty page marks the footer as having
     * no more data.
     */
    protected void addProduction(List<Production> productionList) {
        if (productionList != null && productionList.size() > 0) {
            refreshLayout.closeHeaderOrFooter();
            mDataList.addAll(productionList);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Does nothing when no vote is pending.
     */
    protected void voteSuccess() {
        if (votePosition != -1) {
            Production vote = mDataList.get(votePosition);
            // The vote count is kept as a String, so it is parsed, incremented and written back;
            // "12" becomes "13".
            vote.setVoteNum((Integer.parseInt(vote.getVoteNum())+1) + "");
            adapter.notifyItemChanged(votePosition);
            votePosition = -1;
        }
    }

}
