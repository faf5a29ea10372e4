package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.WebActivity;
import com.cydanex.meitu.adpater.NoticeListAdapter;
import com.cydanex.meitu.application.MyApp;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.NoticeModel;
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

public class NoticeFragment_old extends Fragment {

    private static final int LOADDATA = 1000;
    private static final int LOADMORE = 1001;

    NoticeListAdapter adapter;
    private ListView notifyLv;

    private SmartRefreshLayout refreshLayout;
    int currentPage = 1;
    View noNotiView;

    MyHandler mHandler;
    private List<NoticeModel> mInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_child,container,false);
        mHandler = new MyHandler(this);
        initViews(view);
        loadData();
        return view;
    }

    protected void initViews(View view) {
        notifyLv = view.findViewById(R.id.lv_notify);
        refreshLayout = view.findViewById(R.id.layout_refresh);

        refreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.divider));
        noNotiView = view.findViewById(R.id.layout_no_noti);

        notifyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeModel model = mInfos.get(position);
                WebActivity.show(MyApp.getMyApplication(),model.getTitle(),model.getShowUrl());
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

    }

    public void loadData() {
        Map<String,String> map = new HashMap<>() ;
        map.put("page","1");

        OKHttpUtils okHttpUtils = new OKHttpUtils("announcement/list",LOADDATA,map);
        okHttpUtils.postRequest(mHandler);
    }

    private void loadMore(){
        Map map = new HashMap() ;
        map.put("page",""+(currentPage+1));

        OKHttpUtils okHttpUtils = new OKHttpUtils("announcement/list",LOADMORE,map);
        okHttpUtils.postRequest(mHandler);
    }

    protected void setDataList(List<NoticeModel> infos){
        this.mInfos = infos;
        currentPage = 1;
        if (refreshLayout.getState() == RefreshState.Refreshing){
            refreshLayout.finishRefresh();
        }
        if ( infos.size() > 0 ){
            noNotiView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            adapter = new NoticeListAdapter(getContext(),mInfos);
            notifyLv.setAdapter(adapter);
            if ( infos.size() < 5 ){
                refreshLayout.setNoMoreData(true);
            }else{
                refreshLayout.resetNoMoreData();
            }
        }else{
            noNotiView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void addInfos(List<NoticeModel> list){
        if (list != null && list.size() > 0){
            mInfos.addAll(list);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void finishLoad(){
        switch (refreshLayout.getState()){
            case Refreshing:
                refreshLayout.finishRefresh();
                break;

            case Loading:
                refreshLayout.finishLoadMore();
                break;
        }
    }

    private class MyHandler extends Handler {
        WeakReference<NoticeFragment_old> mFragment;

        private MyHandler(NoticeFragment_old fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            NoticeFragment_old fragment = mFragment.get();
            BaseObject object;

            switch ( msg.what ) {
                // request failed, obj carries the error text and arg1 the request tag
                case -1:

                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, android.widget.Toast.LENGTH_SHORT).show();
                    }
                    switch (msg.arg1){
                        case LOADDATA:
                            fragment.setDataList(new ArrayList<NoticeModel>());
                            break;

                        case LOADMORE:
                            break;
                        default:
                            break;
                    }
                    fragment.finishLoad();
                    break;

                case LOADDATA:
                    object = (BaseObject)msg.obj;
                    if ( object.getData() instanceof String ){
                        try {
                            String decodeStr = RSAUtil.segDecode((String) object.getData());
                            Map<String,Object> map = GsonUtil.fromJson(decodeStr,new TypeToken<HashMap<String,Object>>(){}.getType());

                            List<NoticeModel> list = GsonUtil.fromJson(map.get("list"),new TypeToken<ArrayList<NoticeModel>>(){}.getType());
                            fragment.setDataList(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                            fragment.finishLoad();
                        }

                    }else{
                        fragment.setDataList(new ArrayList<NoticeModel>());
                    }
                    break;

                case LOADMORE:
                    object = (BaseObject)msg.obj;
                    if ( object.getData() instanceof String ){
                        try {
                            String decodeStr = RSAUtil.segDecode((String) object.getData());
                            Map<String, Object> map = GsonUtil.fromJson(decodeStr, new TypeToken<Map<String, Object>>() {
                            }.getType());

                            List<NoticeModel> list = GsonUtil.fromJson(map.get("list"), new TypeToken<ArrayList<NoticeModel>>() {
                            }.getType());

                            int currentPage = Integer.parseInt((String) map.get("page"));
                            fragment.currentPage = currentPage;

                            fragment.addInfos(list);
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                            fragment.finishLoad();
                        }

                    }else {
                        fragment.addInfos(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
