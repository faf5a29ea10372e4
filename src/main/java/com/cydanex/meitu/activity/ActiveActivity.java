/*
 * Shows a paged list of Active items and opens the detail screen when one is tapped. onCreate
 * builds a MyHandler, wires up the views and requests page 1, and pulling up at the bottom
 * requests the page after currentPage. Both requests POST to "activity/lists" through OKHttpUtils
 * with a request code that comes back as msg.what, and a what of -1 is handled as a failure
 * carrying an optional message. For successful replies the handler decodes the string data with
 * RSAUtil.segDecode and reads its "list" entry. Page 1 then replaces the list through setActives,
 * and later pages are appended through addActives.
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
import com.cydanex.meitu.adpater.ActiveListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Active;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动列表
 */

public class ActiveActivity extends BaseActivity{
    List<Active> activeList;
    ListView activeLv;
    ActiveListAdapter adapter;
    SmartRefreshLayout refreshLayout;
    /**
     * These request codes are passed to OKHttpUtils and come back as msg.what, which is how
     * MyHandler tells a first load from a load-more reply.
     */
    private static final int LOADACTIVEDATA = 1000;//加载活动
    private static final int LOADMOREACTIVEDATA = 1001;//加载更多活动
    /**
     * loadMoreActiveData asks for currentPage+1. setActives resets it to 1, and a load-more reply
     * overwrites it with the response's "pages" value.
     */
    int currentPage = 1;//当前页
    MyHandler mHandler;

    public static void show(Context context){
        Intent intent = new Intent(context, ActiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        setTitle("活动");
        mHandler = new MyHandler(this);
        initViews();
        loadActiveData();
    }

    protected void initViews(){
        refreshLayout = findViewById(R.id.layout_refresh);
        // Pull-down refresh is turned off, so the only gesture left is the load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMoreActiveData();
            }
        });
        activeLv = findViewById(R.id.lv_active);
        activeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActiveDetailActivity.show(ActiveActivity.this,activeList.get(position).getId(),activeList.get(position).getTitle());
            }
        });
    }

    protected void loadActiveData(){
        Map<String, String> params = new HashMap<>();
        params.put("page","1");
        OKHttpUtils httpUtils = new OKHttpUtils("activity/lists", LOADACTIVEDATA, params);
        httpUtils.postRequest(mHandler);
    }

    protected void loadMoreActiveData(){
        Map<String, String> params = new HashMap<>();
        // For example, with currentPage 1 this sends page "2".
        params.put("page",(currentPage+1)+"");
        OKHttpUtils httpUtils = new OKHttpUtils("activity/lists", LOADMOREACTIVEDATA, params);
        httpUtils.postRequest(mHandler);
    }

    protected void setActives(List<Active> actives){
        // The adapter is built on this same list object, so the later addAll in addActives shows
        // up after notifyDataSetChanged.
        this.activeList = actives;
        currentPage = 1;
        if(activeList.size()>0){
            adapter = new ActiveListAdapter(this,activeList);
            activeLv.setAdapter(adapter);
            // A first page of 5 or fewer items is treated as the whole list and the footer shows
            // no more data. With 6 or more items, load-more is allowed again.
            if (actives.size() <= 5) {
                refreshLayout.setNoMoreData(true);
            } else refreshLayout.resetNoMoreData();
        }else {
            // For an empty first page no adapter is created, and paging is closed off.
            refreshLayout.setNoMoreData(true);
        }
    }

    protected void addActives(List<Active> actives){
        if(actives!=null&&actives.size()>0){
            // This relies on setActives having already set activeList and adapter from a non-empty
            // first page.
            activeList.addAll(actives);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }else{
            // A null or empty page ends paging and stops the loading footer in one call.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void finishLoad(){
        // This stops the footer only while it is loading. In any other state, nothing is changed.
        switch (refreshLayout.getState()) {
            case Loading: {
                refreshLayout.finishLoadMore();
            }
            break;

        }
    }

    /**
     * The handler is static and holds the activity weakly, so queued replies do not keep it alive.
     * Replies that arrive after it is gone are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ActiveActivity> mActivity;

        private MyHandler(ActiveActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActiveActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                // On failure a non-empty message is shown as a toast, and any running load-more is
                // stopped.
                case -1:{
                    if(!TextUtils.isEmpty((String)msg.obj)){
                        HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    activity.finishLoad();
                }
                break;
                case LOADACTIVEDATA:{
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a string payload is decoded. Any other data type is skipped.
                    if(baseObject.getData() instanceof String){
                        try {
                            String data = (String) baseObject.getData();
                            Map<String,Object> results = GsonUtil.fromJson(RSAUtil.segDecode(data),new TypeToken<Map<String, Object>>(){}.getType());
                            List<Active> actives = GsonUtil.fromJson(results.get("list"), new TypeToken<ArrayList<Active>>() {}.getType());
                            activity.setActives(actives);
                        } catch (Exception e) {
                            // A decode or parse failure on the first page is only logged, and the
                            // list stays as it was.
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                }
                break;
                case LOADMOREACTIVEDATA:{
                    BaseObject baseObject = (BaseObject) msg.obj;
                    if(baseObject.getData() instanceof String){
                        try {
                            String data = (String) baseObject.getData();
                            Map<String,Object> results = GsonUtil.fromJson(RSAUtil.segDecode(data),new TypeToken<Map<String, Object>>(){}.getType());
                            List<Active> actives = GsonUtil.fromJson(results.get("list"), new TypeToken<ArrayList<Active>>() {}.getType());
                            // This expects "pages" to be a numeric string. Anything else throws
                            // here, and the catch below logs it and stops the footer.
                            activity.currentPage = Integer.parseInt((String) results.get("pages"));
                            activity.addActives(actives);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                            activity.finishLoad();
                        }
                    }
                }
                break;
            }
        }
    }
}
