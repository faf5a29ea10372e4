/*
 * Shows the user's works notifications as a paged list that loads more by pulling up. onCreate
 * requests page 1 of notify/works. MyHandler decodes each string payload and calls setDataList for
 * the first page or addNotifyModel for later pages; finishLoad stops whichever indicator is
 * running after an error. Tapping an item opens the sender's home page for type 7, or the content
 * screen for other types except 9 when a works id is present. currentPage records the last page
 * the server reported.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.ProductNotifyListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.ProductNotifyModel;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductNotifyActivity extends BaseActivity {

    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;

    List<ProductNotifyModel> mDataList;
    SmartRefreshLayout refreshLayout;
    ListView notifyLv;
    View noNotiView;
    ProductNotifyListAdapter adapter;
    MyHandler mHandler;

    int currentPage = 1;

    public static void show(Context context) {
        Intent intent = new Intent(context, ProductNotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_child);
        mHandler = new MyHandler(this);
        setTitle("作品");
        initViews();
        loadNotiData();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        notifyLv = findViewById(R.id.lv_notify);
        noNotiView = findViewById(R.id.layout_no_noti);
        // Pull-down refresh is disabled; only load-more is wired.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        notifyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductNotifyModel productNotifyModel = mDataList.get(position);
                // Type 7 opens the sender's home page. Type 9 and items without a works id do
                // nothing. Other items open ContentActivity with the works id and fromType parsed
                // as an int.
                if ("7".equals(productNotifyModel.getType())) {
                    MyHomePageActivity.show(ProductNotifyActivity.this, productNotifyModel.getSenderUid());
                } else if (!"9".equals(productNotifyModel.getType()) && !TextUtils.isEmpty(mDataList.get(position).getWorksId()))
                    ContentActivity.show(ProductNotifyActivity.this, mDataList.get(position).getWorksId(), Integer.parseInt(mDataList.get(position).getFromType()));
            }
        });
    }

    /**
     * Requests page 1; the reply goes to setDataList.
     */
    public void loadNotiData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        OKHttpUtils httpUtils = new OKHttpUtils("notify/works", LOADDATA, map);
        httpUtils.postRequest(mHandler);
    }

    protected void loadMore() {
        Map<String, String> map = new HashMap<>();
        // If nothing has been shown yet (adapter is null, e.g. the first page was empty),
        // load-more asks for page 1 again and addNotifyModel hands the result to setDataList.
        // Otherwise it asks for currentPage + 1, e.g. 4 after page 3.
        map.put("page", (adapter == null ? 1 : currentPage + 1) + "");
        OKHttpUtils httpUtils = new OKHttpUtils("notify/works", LOADMORE, map);
        httpUtils.postRequest(mHandler);
    }

    /**
     * Replaces the list with a first page and resets currentPage to 1. Fewer than 5 items marks
     * that no more data exists, which stops load-more; 5 or more re-enables it. An empty page
     * shows the empty-state view and hides the list.
     */
    protected void setDataList(List<ProductNotifyModel> dataList) {
        mDataList = dataList;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing)
            refreshLayout.finishRefresh();
        if (dataList.size() > 0) {
            noNotiView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter = new ProductNotifyListAdapter(this, mDataList);
            notifyLv.setAdapter(adapter);
            if (dataList.size() < 5)
                refreshLayout.setNoMoreData(true);
            else
                refreshLayout.resetNoMoreData();
        } else {
            noNotiView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a load-more page. If no adapter exists yet, the page becomes the first page through
     * setDataList; otherwise its items are appended at the end. A null or empty page ends loading
     * and flags that no more data exists.
     */
    protected void addNotifyModel(List<ProductNotifyModel> List) {
        if (List != null && List.size() > 0 && adapter == null) {
            refreshLayout.finishLoadMore();
            setDataList(List);
        } else if (List != null && List.size() > 0) {
            mDataList.addAll(List);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private class MyHandler extends Handler {

        WeakReference<ProductNotifyActivity> mActivity;

        private MyHandler(ProductNotifyActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductNotifyActivity activity = mActivity.get();
            switch (msg.what) {
                // On failure, toasts any message text and stops the active indicator.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    activity.finishLoad();
                    break;
                case LOADDATA:
                    BaseObject listObj = (BaseObject) msg.obj;
                    if (listObj.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) listObj.getData()), new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                            List<ProductNotifyModel> notis = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<ProductNotifyModel>>() {
                            }.getType());
                            activity.setDataList(notis);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            // A decoding failure on the first load is shown as an empty list,
                            // which brings up the empty-state view.
                            activity.setDataList(new ArrayList<ProductNotifyModel>());
                        }
                    }
                    break;
                case LOADMORE:
                    BaseObject moreObj = (BaseObject) msg.obj;
                    if (moreObj.getData() instanceof String) {
                        try {
                            Map<String, Object> map = GsonUtil.fromJson(RSAUtil.segDecode((String) moreObj.getData()), new TypeToken<Map<String, Object>>() {
                            }.getType());
                            List<ProductNotifyModel> notis = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<ProductNotifyModel>>() {
                            }.getType());
                            // currentPage follows the page number the server returns as a string.
                            // A decoding failure only stops the indicator, while a non-string
                            // payload is treated as no more data.
                            activity.currentPage = Integer.parseInt((String) map.get("page"));
                            activity.addNotifyModel(notis);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.finishLoad();
                        }
                    } else {
                        activity.addNotifyModel(null);
                    }
                    break;
            }
        }
    }

    /**
     * Stops the indicator that matches the current state and leaves other states untouched.
     */
    private void finishLoad() {
        switch (refreshLayout.getState()) {
            case Refreshing:
                refreshLayout.finishRefresh();
                break;
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }
}
