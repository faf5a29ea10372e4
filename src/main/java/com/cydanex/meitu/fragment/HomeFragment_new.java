/*
 * Builds a home screen with two modes: a ViewPager with two tabbed pages, BannerFragment and
 * MyHomePageFragment, and a frame holding a HotFragment, switched by the subscribe and recommend
 * buttons. initViews creates the child fragments and the pager adapter, and addListener then wires
 * the buttons, the search icon and the page-change callback. This order matters because the
 * listeners use views and fragments set up in initViews. Selecting the last page hides the top bar
 * and passes the banner page's shown id to myFragment. setMenuList rebuilds a menu list headed by
 * a preselected entry, and setMenuRvAdapter binds it to menuRv, sending each new choice to
 * bannerFragment.loadData.
 */
package com.cydanex.meitu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.SearchActivity;
import com.cydanex.meitu.adpater.HomeFragmentPagerAdapter;
import com.cydanex.meitu.adpater.SubscribeMenuAdapter;
import com.cydanex.meitu.model.SubscribeMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment_new extends Fragment implements View.OnClickListener {
    View titleLayout;
    public TabLayout homeTabs;
    ImageView searchIv;
    public ViewPager homeVp;
    FrameLayout framelayout;
    public LinearLayout linTop;

    LinearLayout subscribe;
    LinearLayout recommend;
    TextView sub_text;
    TextView rec_text;
    View sub_view;
    View rec_view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(myView);
        addListener();
        return myView;
    }

    /**
     * Order matters: index 0 is bannerFragment and the last index is myFragment, which
     * onPageSelected finds by comparing with fragments.size() - 1.
     */
    private ArrayList<Fragment> fragments;
    BannerFragment bannerFragment;
    HotFragment hotFragment;
    public MyHomePageFragment myFragment;
    protected void initViews(View myView) {
        titleLayout = myView.findViewById(R.id.layout_titleLayout);
        homeTabs = myView.findViewById(R.id.tabs);
        searchIv = myView.findViewById(R.id.iv_search);
        homeVp = myView.findViewById(R.id.viewPager);
        framelayout = myView.findViewById(R.id.framelayout);
        linTop = myView.findViewById(R.id.lin_top);

        subscribe = myView.findViewById(R.id.subscribe);
        recommend = myView.findViewById(R.id.recommend);
        sub_text = myView.findViewById(R.id.sub_text);
        rec_text = myView.findViewById(R.id.rec_text);
        sub_view = myView.findViewById(R.id.sub_view);
        rec_view = myView.findViewById(R.id.rec_view);

        bannerFragment = new BannerFragment();
        hotFragment = new HotFragment();
        myFragment = new MyHomePageFragment();

        fragments = new ArrayList<>();
        fragments.add(bannerFragment);
        fragments.add(myFragment);
        List<String> titles = new ArrayList<>();
        titles.add("关注");
        titles.add("我的");
        // The titles list runs parallel to fragments, one tab label per page.
        HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(getActivity(), fragments, titles);
        homeVp.setAdapter(pagerAdapter);
        homeTabs.setupWithViewPager(homeVp);
        homeVp.setCurrentItem(0);
        // Both the page and the tab are set to index 0 explicitly so the first tab starts
        // selected.
        homeTabs.getTabAt(0).select();


        // When the fragment is recreated, the child FragmentManager may already hold a fragment in
        // framelayout; reusing it avoids adding a second HotFragment, and the newly constructed
        // one is then dropped.
        Fragment existingHot = getChildFragmentManager().findFragmentById(R.id.framelayout);
        if (existingHot instanceof HotFragment) {
            hotFragment = (HotFragment) existingHot;
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout, hotFragment).commit();
        }
    }

    protected void addListener() {
        searchIv.setOnClickListener(this);
        // Subscribe mode shows the pager, hides the frame and moves the underline to the subscribe
        // button.
        subscribe.setOnClickListener(v->{
            homeVp.setVisibility(View.VISIBLE);
            framelayout.setVisibility(View.GONE);
            sub_text.setTextColor(Color.WHITE);
            rec_text.setTextColor(Color.WHITE);

            sub_view.setBackgroundColor(Color.WHITE);
            rec_view.setBackgroundColor(Color.TRANSPARENT);
        });
        // Recommend mode is the reverse: the frame is shown, the pager is hidden, and the
        // underline moves to recommend.
        recommend.setOnClickListener(v->{
            homeVp.setVisibility(View.GONE);
            framelayout.setVisibility(View.VISIBLE);
            sub_text.setTextColor(Color.GRAY);
            rec_text.setTextColor(Color.BLACK);
            sub_view.setBackgroundColor(Color.TRANSPARENT);
            rec_view.setBackgroundColor(Color.BLACK);
        });
        homeVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, position 1 hides linTop and calls myFragment.setData with
                // bannerFragment's shown id and 0; position 0 shows linTop again and calls
                // setShow(false).
                if(position == fragments.size()-1){
                    linTop.setVisibility(View.GONE);
                    myFragment.setData(bannerFragment.getShowId(), 0);
                }else{
                    linTop.setVisibility(View.VISIBLE);
                    myFragment.setShow(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Reloading is delegated to bannerFragment only; the other child fragments are not asked to
     * reload.
     */
    public void refresh(){
        bannerFragment.loadMainData();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener, so this is the only case handled.
        switch (v.getId()) {
            case R.id.iv_search:
                SearchActivity.show(getActivity(), true);
                break;
        }
    }

    public void setHomeFragmentTabs() {

    }

    /**
     * Menu entries for menuRv; index 0 is always the lead entry added by setMenuList.
     */
    List<SubscribeMenu> mMenuListDatas;

    /**
     * Keeps the same list object when it already has items and allocates one otherwise. For
     * example, ["a","b"] gives three entries with the lead entry selected, and null gives the lead
     * entry alone.
     */
    public void setMenuList(List<String> menuList) {
        if (mMenuListDatas != null && mMenuListDatas.size() > 0) {
            mMenuListDatas.clear();
        } else {
            mMenuListDatas = new ArrayList<>();
        }
        SubscribeMenu menu = new SubscribeMenu();
        menu.setTile("全部");
        menu.setSelected(true);
        mMenuListDatas.add(menu);
        // selectedMenu is pointed at the new lead entry so later clicks compare against a member
        // of the current list.
        selectedMenu = menu;
        if (menuList != null) {
            for (String menuStr : menuList) {
                SubscribeMenu temp = new SubscribeMenu();
                temp.setTile(menuStr);
                temp.setSelected(false);
                mMenuListDatas.add(temp);
            }
        }
        // The recycler is rebound only when it exists; otherwise the data simply waits in
        // mMenuListDatas.
        if (menuRv != null) {
            setMenuRvAdapter(false);
        }
    }

    SubscribeMenuAdapter menuAdapter;
    SubscribeMenuAdapter hotMenuAdapter;
    /**
     * Only this entry has selected set to true, since setMenuList resets the selection and each
     * click clears the old flag before setting the new one.
     */
    SubscribeMenu selectedMenu;
    SubscribeMenu selectedHotMenu;
    PopupWindow menuPw;
    PopupWindow hotMenuPw;
    RecyclerView menuRv;
    RecyclerView hotMenuRv;

    @SuppressLint("NotifyDataSetChanged")
    protected void setMenuRvAdapter(boolean showAll) {
        menuAdapter = new SubscribeMenuAdapter(getActivity(), mMenuListDatas, showAll);
        menuAdapter.setOnItemClickListener(position -> {
            if (menuAdapter.isShowAll()) {
                SubscribeMenu temp = mMenuListDatas.get(position);
                // Entries are compared by identity, so clicking the current choice only closes the
                // popup and does not reload.
                if (selectedMenu != temp) {
                    selectedMenu.setSelected(false);
                    temp.setSelected(true);
                    selectedMenu = temp;
                    bannerFragment.loadData(selectedMenu);
                    menuAdapter.notifyDataSetChanged();
                }
                menuPw.dismiss();
            } else {
                // position 11 expands the collapsed menu to show all entries
                if (position == 11) {
                    // Rebinding with showAll true rebuilds the adapter and leaves the popup open
                    // so the full list can be picked from.
                    setMenuRvAdapter(true);
                } else {
                    SubscribeMenu temp = mMenuListDatas.get(position);
                    if (selectedMenu != temp) {
                        selectedMenu.setSelected(false);
                        temp.setSelected(true);
                        selectedMenu = temp;
                        bannerFragment.loadData(selectedMenu);
                        menuAdapter.notifyDataSetChanged();
                    }
                    menuPw.dismiss();
                }
            }
        });
        menuRv.setAdapter(menuAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
