/*
 * Lists the users who liked one item and pages more of them in on pull-up. The first page arrives
 * as a JSON string in the intent together with the item id, and is parsed into the list the
 * adapter shows. Each load-more posts the id and the next page number, and a static handler
 * decrypts the reply, reads its list and page, and appends the users. An empty page marks the end
 * of data, while a -1 message or any decode failure just closes the loading footer.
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
import com.cydanex.meitu.adpater.ZanUserAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.User;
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

public class ZanUserActivity extends BaseActivity {
    ListView userLv;
    List<User> users;
    private static final String USERS = "users";
    private static final String DETAILID = "detail";
    private static final int LOADMORE = 1000;
    /**
     * Starts at 1 because the first page comes with the intent; later it is set from the page
     * value in each reply.
     */
    int currentPage =1;
    String detailId;
    MyHandler mHandler;
    ZanUserAdapter adapter;
    SmartRefreshLayout refreshLayout;
    /**
     * Users travel as a JSON string extra and are parsed back in onCreate.
     */
    public static void show(Context context, List<User> users,String id){
        Intent intent = new Intent(context,ZanUserActivity.class);
        intent.putExtra(USERS, GsonUtil.toJson(users));
        intent.putExtra(DETAILID,id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zanuser);
        setTitle("点赞用户");
        mHandler = new MyHandler(this);
        // Parsed into an ArrayList so addUser can later append to it with addAll.
        users = GsonUtil.fromJson(getIntent().getStringExtra(USERS), new TypeToken<ArrayList<User>>(){}.getType());
        setupViews();
    }

    private void setupViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        // Pull-down refresh is off; only load-more is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        loadMore();
            }
        });
        userLv = findViewById(R.id.lv_user);
        detailId = getIntent().getStringExtra(DETAILID);
        // addUser appends to this same users list and then calls notifyDataSetChanged on this
        // adapter.
        adapter = new ZanUserAdapter(this,users);
        userLv.setAdapter(adapter);
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Position indexes users, which grows in the same order as the rows.
               MyHomePageActivity.show(ZanUserActivity.this,users.get(position).getUid());
            }
        });
    }
    protected void loadMore(){
        Map<String,String> params = new HashMap<>();
        params.put("id",detailId);
        // Requests the page after the last one loaded, e.g. currentPage 1 sends "2".
        params.put("page",""+(currentPage+1));
        new OKHttpUtils("like/works-users",LOADMORE,params).postRequest(mHandler);
    }
    protected void addUser(List<User> moreUsers){
        // A null or empty page ends paging with the no-more-data state, so further pull-ups stop.
        if (moreUsers == null || moreUsers.size() <= 0){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else {
            users.addAll(moreUsers);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }

    }
    /**
     * Static with a weak reference so a pending reply does not hold the activity; the message is
     * dropped once it has been collected.
     */
    private static class MyHandler extends Handler{
        WeakReference<ZanUserActivity> mActivity;
        private MyHandler(ZanUserActivity activity){
            mActivity = new WeakReference<ZanUserActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ZanUserActivity activity = mActivity.get();
            if (activity == null) return;
            Map<String,Object> decodeMap;
            switch (msg.what){
                // Shows the text when present and always closes the loading footer so the user can
                // pull again.
                case -1:
                    if (!TextUtils.isEmpty((String)msg.obj)){
                        HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    activity.finishLoad();
                    break;
                case LOADMORE:
                    BaseObject mapLoadMore = (BaseObject)msg.obj;
                    if (mapLoadMore.getData() instanceof String){
                        try {
                            // The data is decrypted with RSAUtil.segDecode and parsed as a map,
                            // whose list and page entries are read next.
                            decodeMap = GsonUtil.fromJson(RSAUtil.segDecode((String)mapLoadMore.getData()), new TypeToken<Map<String,Object>>(){}.getType());
                            List<User> moreUsers = GsonUtil.fromJson(decodeMap.get("list"),new TypeToken<ArrayList<User>>(){}.getType());
                            // Any exception in this block goes to the catch, which closes the
                            // footer and leaves currentPage unchanged, so the next pull asks for
                            // the same page.
                            activity.currentPage = Integer.parseInt((String)decodeMap.get("page"));
                            activity.addUser(moreUsers);
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                            activity.finishLoad();
                        }

                    }
                    break;
            }
        }
    }
    /**
     * Acts only while the layout is in the Loading state, so calling it at any other time does
     * nothing.
     */
    private void finishLoad(){
        switch (refreshLayout.getState()){
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }
}
