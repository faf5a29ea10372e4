/*
 * Shows organization categories as swipeable tabs. When the view is created it posts one
 * "organization" request for category 0, page 0, and the reply comes back as a message to
 * MyHandler. The handler passes the reply's string data through RSAUtil.segDecode and parses it
 * with GsonUtil into a FindOrgListModel. setOrgListModel then puts a category with id "0" first,
 * builds one FindOrgChildFragment per category, binds the ViewPager and TabLayout, and gives each
 * tab a custom title view. MyTabSelectedListener restyles the titles as the selection moves.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.FindChildPagerAdapter;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.FindOrgListModel;
import com.cydanex.meitu.model.Occupation;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindOrgFragment extends Fragment {


    TabLayout orgTabs;
    ViewPager orgVp;
    /**
     * Request code given to OKHttpUtils; MyHandler compares it with msg.what to tell the category
     * reply apart from the -1 error message.
     */
    private static final int LOADRECOMMENDDATA = 1000;

    MyHandler mHandler;

    FindOrgListModel mOrgListModel;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_org, container, false);
        initViews(view);
        // The handler must exist before loadRecommentData runs, because the request is given
        // mHandler as its target. Created on the main thread, it handles replies on that thread's
        // looper, where views may be changed.
        mHandler = new MyHandler(this);
        loadRecommentData();
        return view;
    }

    protected void initViews(View view) {
        orgTabs = view.findViewById(R.id.tabs_org);
        orgVp = view.findViewById(R.id.vp_org);
    }

    protected void loadRecommentData() {
        Map<String, String> params = new HashMap<>();
        // Category 0 at page 0 fetches the listing whose categories become the tabs.
        params.put("category_id", "0");
        params.put("page", "0");
        new OKHttpUtils("organization", LOADRECOMMENDDATA, params).postRequest(mHandler);
    }

    protected void setOrgListModel(FindOrgListModel model) {
        mOrgListModel = model;
        Occupation occupation = new Occupation("0", "推荐");
        // The id "0" category is inserted at index 0 of the model's own list, so tab 0 and page 0
        // always belong to it, ahead of the categories from the reply.
        mOrgListModel.getCategorys().add(0, occupation);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mOrgListModel.getCategorys().size(); i++) {
            fragments.add(FindOrgChildFragment.newInstance(mOrgListModel.getCategorys().get(i)));
        }
        // One category list gives both the pages and the tab titles, so page i and tab i refer to
        // the same category.
        FindChildPagerAdapter adapter = new FindChildPagerAdapter(getActivity(), fragments, mOrgListModel.getCategorys());
        orgVp.setAdapter(adapter);
        // setupWithViewPager replaces the tabs with one per adapter page, so the custom views can
        // only be attached after this call.
        orgTabs.setupWithViewPager(orgVp);
        for (int i = 0; i < orgTabs.getTabCount(); i++) {
            View customView = adapter.getTabView(i);
            // Tab 0 is styled as selected by hand. setupWithViewPager selects it before the
            // listener is added below, so onTabSelected never runs for it.
            if (i == 0) {
                TextView titleTv = customView.findViewById(R.id.tv_tab_title);
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                titleTv.setTextSize(15f);
            }
            orgTabs.getTabAt(i).setCustomView(customView);
        }
        orgTabs.addOnTabSelectedListener(new MyTabSelectedListener());
    }


    private class MyHandler extends Handler {

        WeakReference<FindOrgFragment> mFragment;

        private MyHandler(FindOrgFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while a request is still in
            // flight.
            FindOrgFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADRECOMMENDDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only string data is decoded; any other payload is skipped and no tabs are
                    // built.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String jsonData = RSAUtil.segDecode((String) baseObject.getData());
                            FindOrgListModel orgListModel = GsonUtil.fromJson(jsonData, FindOrgListModel.class);
                            fragment.setOrgListModel(orgListModel);
                        } catch (Exception ex) {
                            MyLog.e("解密失败", ex.getMessage());
                        }
                    }
                    break;
                // A -1 message carries error text in msg.obj. Null or empty text shows no toast.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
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
            TextView titleTv = customView.findViewById(R.id.tv_tab_title);
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            titleTv.setTextSize(15f);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            TextView titleTv = customView.findViewById(R.id.tv_tab_title);
            // A tab that loses selection drops to the ninefour color at size 13, so only the
            // current title is black at 15.
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.ninefour));
            titleTv.setTextSize(13f);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

}
