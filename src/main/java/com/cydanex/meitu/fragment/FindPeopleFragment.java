/*
 * Shows talent occupations as swipeable tabs, one FindPeopleChildFragment per occupation.
 * onCreateView posts a "talent" request for occupation 0, page 0. MyHandler passes the reply's
 * string data through RSAUtil.segDecode, parses it with GsonUtil into a FindPeopleListModel and
 * hands that to setPeopleListModel. That method puts an occupation with id "0" first, builds the
 * pages and tabs from one list, and gives each tab a custom title view. MyTabSelectedListener
 * restyles titles as the selection moves: black at 15 for the selected tab, the ninefour color at
 * 13 for the tab just left.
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
import com.cydanex.meitu.model.FindPeopleListModel;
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

public class FindPeopleFragment extends Fragment {

    TabLayout peopleTabs;
    ViewPager peopleVp;

    MyHandler mHandler;
    /**
     * Request code given to OKHttpUtils; MyHandler matches it against msg.what to tell the
     * occupation reply apart from the -1 error message.
     */
    private static final int LOADRECOMMENDDATA = 1000;

    FindPeopleListModel mPeopleListModel;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_people, container, false);
        initViews(view);
        // Created before loadRecommentData, which hands mHandler to the request. Built on the main
        // thread, it runs replies on that thread's looper.
        mHandler = new MyHandler(this);
        loadRecommentData();
        return view;
    }

    protected void loadRecommentData() {
        Map<String, String> params = new HashMap<>();
        // Occupation 0 at page 0 fetches the listing; only its occupations are used here, to build
        // the tabs.
        params.put("occupation", "0");
        params.put("page", "0");
        new OKHttpUtils("talent", LOADRECOMMENDDATA, params).postRequest(mHandler);
    }

    protected void initViews(View view) {
        peopleTabs = view.findViewById(R.id.tabs_people);
        peopleVp = view.findViewById(R.id.vp_people);
    }

    protected void setPeopleListModel(FindPeopleListModel model) {
        mPeopleListModel = model;
        Occupation occupation = new Occupation("0", "推荐");
        // The id "0" occupation is inserted at index 0 of the model's list, so tab 0 and page 0
        // belong to it. Each child, this one included, then requests page 1 for its own id.
        mPeopleListModel.getOccupations().add(0, occupation);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mPeopleListModel.getOccupations().size(); i++) {
            fragments.add(FindPeopleChildFragment.newInstance(mPeopleListModel.getOccupations().get(i)));
        }
        // Pages and tab titles come from the same occupation list, so page i and tab i refer to
        // the same occupation.
        FindChildPagerAdapter adapter = new FindChildPagerAdapter(getActivity(), fragments, mPeopleListModel.getOccupations());
        peopleVp.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the custom views below can only
        // be attached after it.
        peopleTabs.setupWithViewPager(peopleVp);
        for (int i = 0; i < peopleTabs.getTabCount(); i++) {
            View customView = adapter.getTabView(i);
            // Tab 0 is styled as selected by hand, because it is already selected before the
            // listener is registered and gets no onTabSelected call.
            if (i == 0) {
                TextView titleTv = customView.findViewById(R.id.tv_tab_title);
                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                titleTv.setTextSize(15f);
            }
            peopleTabs.getTabAt(i).setCustomView(customView);
        }
        // Registered last, so only later selection changes restyle titles.
        peopleTabs.addOnTabSelectedListener(new MyTabSelectedListener());
    }

    private class MyHandler extends Handler {

        WeakReference<FindPeopleFragment> mFragment;

        private MyHandler(FindPeopleFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while the request is still
            // running.
            FindPeopleFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADRECOMMENDDATA:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only string data is decoded; any other payload leaves the tabs unbuilt.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String jsonData = RSAUtil.segDecode((String) baseObject.getData());
                            FindPeopleListModel peopleListModel = GsonUtil.fromJson(jsonData, FindPeopleListModel.class);
                            fragment.setPeopleListModel(peopleListModel);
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
            // The tab losing selection returns to the ninefour color at size 13, matching the tabs
            // that were never selected.
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.ninefour));
            titleTv.setTextSize(13f);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

}
