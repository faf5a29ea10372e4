/*
 * Lists the user's own comments page by page from the comment/outbox endpoint, with load-more but
 * no pull-to-refresh. Requests go out through OKHttpUtils and come back as messages to a static
 * handler. The handler decodes the payload with RSAUtil.segDecode, parses the JSON, and calls
 * setDataList for the first page or addComment for later ones. currentPage holds the last page
 * number the server reported for a load-more, and adapter stays null until a non-empty page
 * arrives; loadMore uses both to choose the next page. Tapping a comment opens its work in
 * ContentActivity.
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
import com.cydanex.meitu.adpater.CommentListAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Comment;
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
 * 我的评论
 */

public class MyCommentActivity extends BaseActivity {
    /**
     * These message codes tell the handler whether a response is the first page or a load-more; -1
     * is used for failures.
     */
    private static final int LOADDATA=1000;
    private static final int LOADMORE=1001;
    ListView commentLv;
    SmartRefreshLayout refreshLayout;

    CommentListAdapter adapter;
    /**
     * Only LOADMORE responses update this, from the page field the server returns; the first load
     * leaves it at 1.
     */
    int currentPage=1;
    MyHandler mHandler;
    List<Comment> mCommentList;

    public static void show(Context context){
        Intent intent=new Intent(context,MyCommentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomment);
        setTitle("我的评论");
        mHandler=new MyHandler(this);
        refreshLayout=findViewById(R.id.layout_refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        commentLv=findViewById(R.id.lv_comment);
        loadCommentData();
    }
    //加载评论数据
    protected void loadCommentData(){
        Map<String ,String> body=new HashMap<>();
        body.put("page","1");
        OKHttpUtils httpUtils=new OKHttpUtils("comment/outbox",LOADDATA,body);
        httpUtils.postRequest(mHandler);
    }

    //加载更多数据
    protected void loadMore(){
        Map<String ,String> body=new HashMap<>();
        // With no adapter yet, page 1 is requested again. Otherwise the page after the last
        // reported one is requested; for example, currentPage 2 sends "3".
        body.put("page",""+(adapter==null?1:currentPage+1));
        OKHttpUtils httpUtils=new OKHttpUtils("comment/outbox",LOADMORE,body);
        httpUtils.postRequest(mHandler);
    }
    protected void setDataList(List<Comment> list){
        mCommentList=list;
        // An empty first page creates no adapter. adapter then stays null, so the next load-more
        // starts over at page 1.
        if(mCommentList.size()>0){
            adapter=new CommentListAdapter(this,mCommentList,0);
            commentLv.setAdapter(adapter);
            // A page of fewer than 5 comments is taken as the last one. For example, 3 comments
            // turn off load-more, while 5 or more turn it back on.
            if(list.size()<5) {
                refreshLayout.setNoMoreData(true);
            }else {
                refreshLayout.resetNoMoreData();
            }
            commentLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the list size is a row past the last comment, so no work
                    // is opened for it. getWtype must parse as an integer.
                    if(position==mCommentList.size()) return;
                    //跳转到作品页面
                    ContentActivity.show(MyCommentActivity.this,mCommentList
                            .get(position).getWorks_id(),Integer.parseInt(mCommentList.get(position).getWtype()));
                }
            });
        }else {
            refreshLayout.setNoMoreData(true);
        }
    }
    //评论列表中添加数据
    protected void addComment(List<Comment> list){
        // Null or empty means there is nothing more to load. A null list is also passed when the
        // load-more response has no string data.
        if(list==null||list.size()==0){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }else if(adapter==null){
            refreshLayout.finishLoadMore();
            setDataList(list);
        }else {
            mCommentList.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }
    }

    //加载完成
    private void finishLoad(){
        // Stops the load-more animation only while it is running; in any other state nothing is
        // done.
        switch (refreshLayout.getState()){
            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }

    /**
     * The handler is static and holds only a weak reference, so a pending response does not keep a
     * finished activity alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<MyCommentActivity> mActivity;

        private MyHandler(MyCommentActivity activity){
            mActivity=new WeakReference<MyCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCommentActivity activity=mActivity.get();
            if(activity==null) return;
            BaseObject responseMessage;
            switch (msg.what){
                case -1://加载数据失败
                    if(!TextUtils.isEmpty((String)msg.obj)){
                        HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    }
                    activity.finishLoad();
                    break;
                case LOADDATA://加载首页数据
                    responseMessage=(BaseObject)msg.obj;
                    if (responseMessage.getData() instanceof String){
                        try {
                            Map<String,Object> map= GsonUtil.fromJson(RSAUtil.segDecode((String) responseMessage.getData()),new TypeToken<HashMap<String,Object>>(){}.getType());
                            List<Comment> list=GsonUtil.fromJson(map.get("list"),new TypeToken<ArrayList<Comment>>(){}.getType());
                            activity.setDataList(list);
                        } catch (Exception e) {
                            // A failed decode or parse on the first page is only logged, and the
                            // list stays as it was.
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;
                case LOADMORE:
                    responseMessage=(BaseObject)msg.obj;
                    if(responseMessage.getData() instanceof String){
                        try {
                            Map<String,Object> map= GsonUtil.fromJson(RSAUtil.segDecode((String) responseMessage.getData()),new TypeToken<Map<String,Object>>(){}.getType());
                            List<Comment> list=GsonUtil.fromJson(map.get("list"),new TypeToken<ArrayList<Comment>>(){}.getType());
                            // The server's page field is stored before the list is added, so the
                            // next loadMore asks for the page after it. A missing or non-string
                            // page throws and lands in the catch, which only logs and stops the
                            // spinner.
                            activity.currentPage=Integer.parseInt((String) map.get("page"));
                            activity.addComment(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                            activity.finishLoad();
                        }
                    }else {
                        activity.addComment(null);
                    }
                    break;
            }
        }
    }
}
