package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ChooseFriendsActivity;
import com.cydanex.meitu.adpater.MessagePageAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.HasNewModel;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment_old extends Fragment  {

    ViewPager messageVp;
    TabLayout messageTabs;

    List<Fragment> fragments;
    MessagePageAdapter adapter;
    String type;

    MyHandler mHandler;
    HasNewModel mNewModel = new HasNewModel(false,false,false,false,false,false,false,false) ;

    public static MessageFragment_old newInstance(String type) {
        MessageFragment_old fragment = new MessageFragment_old();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message,container,false);
        type = getArguments().getString("type");
        setHasOptionsMenu(true);
        mHandler = new MyHandler(this);
        initToolBar(view);
        initViews(view);
        if ("5".equals(type)){
            messageVp.setCurrentItem(1);
        }

        return view;
    }


    protected void initToolBar(View view) {
        //初始化toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView titleTv = view.findViewById(R.id.toolbar_title);
        titleTv.setText("消息");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_add_message) {
                    ChooseFriendsActivity.show(getActivity());
                }
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_message, menu);
    }

    public void gotoFirst(){
        messageVp.setCurrentItem(0);
    }

    protected void initViews(View view) {
        messageVp = view.findViewById(R.id.vp_message);
        messageTabs = view.findViewById(R.id.tabs);

        List<String> mTitles = new ArrayList<>();
        mTitles.add("通知");
        mTitles.add("公告");
        mTitles.add("私信");

        fragments = new ArrayList<>();
        fragments.add(new NotificationFragment());
        fragments.add(new NoticeFragment());
        fragments.add(new PrivateLetterFragment());

        adapter = new MessagePageAdapter(getActivity(),fragments,mTitles);
        messageVp.setAdapter(adapter);
        messageTabs.setupWithViewPager(messageVp);

        for (int i = 0; i < messageTabs.getTabCount(); i++) {
            View tabView = adapter.getTabView(i);
            ImageView iv = tabView.findViewById(R.id.iv_node);
            iv.setVisibility(View.GONE);

            if ( i == 0 ){
                TextView tv = tabView.findViewById(R.id.tv_tab_title);
                tv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
            }
            TabLayout.Tab tab = messageTabs.getTabAt(i);
            tab.setCustomView(tabView);
        }

        messageTabs.addOnTabSelectedListener(new MyTabSelectedListener());
    }

    protected void loadNewTag(){
        OKHttpUtils okHttpUtils = new OKHttpUtils("notify/isnew-all", HASNEWTAG);
        okHttpUtils.postRequest(mHandler);
    }

    protected void setNewModel(HasNewModel model){
        mNewModel = model;
        NotificationFragment fragment = (NotificationFragment)fragments.get(0);
        fragment.refreshNodeState(mNewModel);
        for (int i = 1; i < messageTabs.getTabCount(); i++) {
            TabLayout.Tab tab = messageTabs.getTabAt(i);
            View layout= tab.getCustomView();
            ImageView iv = layout.findViewById(R.id.iv_node);
            switch (i){
                case 1:
                    if ( mNewModel.getAnnouncement() ){
                        iv.setVisibility(View.VISIBLE);
                    }else{
                        iv.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    if ( mNewModel.getPm() ){
                        iv.setVisibility(View.VISIBLE);
                    }else{
                        iv.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private static final int HASNEWTAG = 1000;

    @Override
    public void onResume() {
        super.onResume();
        loadNewTag();
    }

    public void setType(String type2){
        type = type2;
        if ("5".equals(type)){
            messageVp.setCurrentItem(1);
        }else if ("-1".equals(type)){
            messageVp.setCurrentItem(0);
        }
    }

    private class MyHandler extends Handler {
        WeakReference<MessageFragment_old> mFragment;

        private MyHandler(MessageFragment_old fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            MessageFragment_old fragment = mFragment.get();
            switch (msg.what) {
                case HASNEWTAG:
                    BaseObject object2 = (BaseObject) msg.obj;
                    if (object2.getData() instanceof String) {
                        try {
                            HasNewModel model = GsonUtil.fromJson(RSAUtil.segDecode((String) object2.getData()),HasNewModel.class);
                            fragment.setNewModel(model);
                        } catch (Exception e) {
                            MyLog.e("解密失败",e.getMessage());
                        }
                    }
                    break;

                // request failed, obj carries the error text
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, android.widget.Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            View customView = tab.getCustomView();
            ImageView iv = customView.findViewById(R.id.iv_node);
            iv.setVisibility(View.GONE);
            TextView tv = customView.findViewById(R.id.tv_tab_title);
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
            switch (position){
                case 2:

                    if ( mNewModel.getPm() ){
                        PrivateLetterFragment fragment = (PrivateLetterFragment)fragments.get(2);
                        fragment.loadPrivateLetterData();
                    }
                    break;

                case 1:
                    if ( mNewModel.getAnnouncement() ){
                        NoticeFragment fragment = (NoticeFragment)fragments.get(1);
                        fragment.loadData();
                    }
                    break;

                case 0:
                    if (mNewModel.getSystem()){
                        NotificationFragment fragment = (NotificationFragment)fragments.get(0);
                        fragment.loadNotiData();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            TextView tv = customView.findViewById(R.id.tv_tab_title);
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.ninefour));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tabLayout) {

        }
    }
}
