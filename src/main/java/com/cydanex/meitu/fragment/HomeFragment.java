/*
 * Home screen that hosts a ViewPager of child fragments under a TabLayout with custom tab views,
 * plus two full-screen popup menus shown just below the title bar. initViews builds the pager, and
 * setHomeFragmentTabs can rebuild it later. Both include the third (comment) page only when
 * ApplicationConst.isNew_All is set. The subscribe-category popup reads mMenuListDatas, which
 * setMenuList fills. The hot-ranking popup builds its own three fixed entries. In either popup,
 * picking a different entry moves the selected flag, reloads the matching child fragment and
 * closes the popup. The popup builders need initViews to have run, because they read titleLayout
 * and the tabs' custom views.
 */
package com.cydanex.meitu.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.SearchActivity;
import com.cydanex.meitu.adpater.HomeFragmentPagerAdapter;
import com.cydanex.meitu.adpater.SubscribeMenuAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.model.SubscribeMenu;
import com.cydanex.meitu.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Child fragments are created once in initViews, and the same instances are reused whenever the
 * pager adapter is rebuilt.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    TabLayout homeTabs;
    ViewPager homeVp;
    ImageView searchIv;
    View titleLayout;

    RecyclerView menuRv;
    SubscribeMenuAdapter menuAdapter;
    PopupWindow menuPw;

    RecyclerView hotMenuRv;
    SubscribeMenuAdapter hotMenuAdapter;
    PopupWindow hotMenuPw;

    /**
     * Subscribe-menu entries; index 0 is always the default "全部" entry added by setMenuList,
     * followed by the supplied titles in order.
     */
    List<SubscribeMenu> mMenuListDatas;
    /**
     * Points at the one entry in mMenuListDatas whose selected flag is true; click handlers
     * compare against it by reference.
     */
    SubscribeMenu selectedMenu;
    /**
     * Same role for the hot-ranking popup's list; it is reset to that list's first entry each time
     * the popup is built.
     */
    SubscribeMenu selectedHotMenu;

    SubscribeFragment subscribeFragment;
    HotFragment hotFragment;
    CommentFragment commentFragment;

    AttentionFragment attentionFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Views must be bound before addListener, which attaches to searchIv and homeTabs.
        initViews(view);
        addListener();
        return view;
    }

    protected void initViews(View view) {
        titleLayout = view.findViewById(R.id.layout_titleLayout);
        homeTabs = view.findViewById(R.id.tabs);
        searchIv = view.findViewById(R.id.iv_search);
        homeVp = view.findViewById(R.id.viewPager);

        attentionFragment = new AttentionFragment();
        subscribeFragment = new SubscribeFragment();
        hotFragment = new HotFragment();
        commentFragment = new CommentFragment();

        // Page order fixes the indices that refresh and the tab loop rely on: 0 subscribe, 1 hot,
        // 2 comment (only when isNew_All).
        ArrayList<Fragment> mFagments = new ArrayList<>();
        mFagments.add(subscribeFragment);
        mFagments.add(hotFragment);
        if(ApplicationConst.isNew_All) {
            mFagments.add(commentFragment);
        }

        List<String> titles = new ArrayList<>();
        titles.add("关注");
        titles.add("推荐");
        if (ApplicationConst.isNew_All) {
            titles.add("点评");
        }

        HomeFragmentPagerAdapter adapter =
                new HomeFragmentPagerAdapter(getActivity(),mFagments,titles);
        homeVp.setAdapter(adapter);
        homeTabs.setupWithViewPager(homeVp);

        // Each tab gets the adapter's custom view. The tab-selection listener is not attached
        // until addListener runs after this method, so tab 0's title is colored black here by
        // hand.
        for (int i = 0; i < homeTabs.getTabCount(); i++) {
            View tabView = adapter.getTabView(i);
            TabLayout.Tab tab = homeTabs.getTabAt(i);
            tab.setCustomView(tabView);
            if (i == 0) {
                TextView tabTv = tabView.findViewById(R.id.tv_tab_title);
                tabTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }

            // The news badge shows only on index 2, the comment tab. With isNew_All off there are
            // just two tabs, so no badge appears.
            if(i != 2) {
                ImageView iv = tabView.findViewById(R.id.iv_news);
                iv.setVisibility(View.GONE);
            } else {
                ImageView iv = tabView.findViewById(R.id.iv_news);
                iv.setVisibility(View.VISIBLE);
            }
        }
        homeVp.setCurrentItem(0);
        homeTabs.getTabAt(0).select();
    }

    protected void addListener() {
        searchIv.setOnClickListener(this);
        homeTabs.addOnTabSelectedListener(new MyTabSelectedListener());
    }

    /**
     * Acts on the visible page only. Page 0 reloads subscribe data, page 1 just scrolls the hot
     * list to the top, and page 2 reloads comments. Any other index does nothing.
     */
    public void refresh() {
        MyLog.d("refresh", "CurrentItem - " + homeVp.getCurrentItem());
        switch (homeVp.getCurrentItem()) {
            case 0:
                subscribeFragment.loadMainData();
                break;
            case 1:
                hotFragment.scrollToTop();
                break;
            case 2:
                commentFragment.loadMainData();
                break;
        }
    }

    /**
     * Takes the tab view the given adapter returns for index 2. CommentFragment's show/hide
     * callbacks toggle that view's badge and reinstall it as tab 2's custom view. Tab 2 must exist
     * when a callback fires.
     */
    public void changeNewsTab(HomeFragmentPagerAdapter adapter) {
        View tabView = adapter.getTabView(2);
        ImageView iv = tabView.findViewById(R.id.iv_news);
        commentFragment.initChangeNewsTab(new CommentFragment.NewsChangeState() {
            @Override
            public void showCallBack() {
                iv.setVisibility(View.VISIBLE);
                homeTabs.getTabAt(2).setCustomView(tabView);
            }

            @Override
            public void hideCallBack() {
                iv.setVisibility(View.GONE);
                homeTabs.getTabAt(2).setCustomView(tabView);
            }
        });
    }

    /**
     * Repeats the pager setup from initViews with the current isNew_All value, so changing that
     * flag adds or removes the comment tab. Selection always returns to tab 0.
     */
    public void setHomeFragmentTabs() {
        List<String> titles = new ArrayList<>();
        titles.add("关注");
        titles.add("推荐");
        if(ApplicationConst.isNew_All) {
            titles.add("点评");
        }

        ArrayList<Fragment> mFagments = new ArrayList<>();
        mFagments.add(subscribeFragment);
        mFagments.add(hotFragment);
        if(ApplicationConst.isNew_All) {
            mFagments.add(commentFragment);
        }

        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getActivity(), mFagments, titles);
        homeVp.setAdapter(adapter);
        homeTabs.setupWithViewPager(homeVp);

        for (int i = 0;i<homeTabs.getTabCount();i++) {
            View tabView = adapter.getTabView(i);
            TabLayout.Tab tab = homeTabs.getTabAt(i);
            tab.setCustomView(tabView);
            if (i == 0) {
                TextView tabTv = tabView.findViewById(R.id.tv_tab_title);
                tabTv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
            }
            if(i != 2) {
                ImageView iv = tabView.findViewById(R.id.iv_news);
                iv.setVisibility(View.GONE);
            } else {
                ImageView iv = tabView.findViewById(R.id.iv_news);
                iv.setVisibility(View.VISIBLE);
            }
        }

        homeVp.setCurrentItem(0);
        homeTabs.getTabAt(0).select();
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener.
        if (v.getId() == R.id.iv_search) {
            SearchActivity.show(getActivity(), true);
        }
    }

    //创建日榜、周榜、月榜popupwindow数据RecyclerView的数据，并自己添加数据
    protected void createHotMenuPopupWindow() {
        // Every call inflates a fresh popup and a fresh three-entry list with the first entry
        // selected. Any earlier choice is not carried over, and hotFragment is not reloaded by
        // opening.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_menu_layout,null);
        hotMenuRv = view.findViewById(R.id.rv_subscribe_menu);
        // Clicks on the root layout that the grid does not consume close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotMenuPw.dismiss();
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        hotMenuRv.setLayoutManager(manager);
        // The popup is sized to fill its window and is made focusable and outside-touchable with a
        // background drawable, so taps outside the content and the back key can close it.
        hotMenuPw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        hotMenuPw.setFocusable(true);
        hotMenuPw.setOutsideTouchable(true);
        hotMenuPw.update();
        hotMenuPw.setBackgroundDrawable(new BitmapDrawable());
        List<SubscribeMenu> hotMenus = new ArrayList<>();
        SubscribeMenu menu = new SubscribeMenu();
        menu.setTile("日榜");
        menu.setSelected(true);
        hotMenus.add(menu);

        menu = new SubscribeMenu();
        menu.setTile("周榜");
        menu.setSelected(false);
        hotMenus.add(menu);

        menu = new SubscribeMenu();
        menu.setTile("月榜");
        menu.setSelected(false);
        hotMenus.add(menu);

        selectedHotMenu = hotMenus.get(0);
        hotMenuAdapter = new SubscribeMenuAdapter(getActivity(), hotMenus, false);
        hotMenuAdapter.setOnItemClickListener(new SubscribeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //设置选中的菜单
                SubscribeMenu newSelect = hotMenus.get(position);
                //点击了两次相同的tab，不刷新数据
                if (selectedHotMenu != newSelect) {
                    selectedHotMenu.setSelected(false);
                    newSelect.setSelected(true);
                    selectedHotMenu = newSelect;
                    hotFragment.loadData(selectedHotMenu);
                    hotMenuAdapter.notifyDataSetChanged();
                }
                hotMenuPw.dismiss();
            }
        });

        hotMenuRv.setAdapter(hotMenuAdapter);
        // On API 24 and above, the top edge is computed in screen coordinates. For example, a
        // title bar at screen y 60 with height 96 places the popup at y 156. Older versions anchor
        // it below titleLayout with showAsDropDown.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            titleLayout.getLocationOnScreen(location);
            int y = location[1];
            hotMenuPw.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, y+titleLayout.getHeight());
        } else {
            hotMenuPw.showAsDropDown(titleLayout);
        }
        // The arrow on the second tab points up while this popup is open, and the dismiss listener
        // turns it back down.
        final ImageView arrowIv = (ImageView) homeTabs.getTabAt(1).getCustomView().findViewById(R.id.iv_arrow);
        // The arrow change relies on tab 1 having the custom view installed by the tab setup loop.
        arrowIv.setImageResource(R.drawable.top);
        hotMenuPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIv.setImageResource(R.drawable.down);
            }
        });
    }

    //创建菜单popupwindow及其RecyclerView，数据来自mMenuListDatas
    protected void createMenuPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_menu_layout, null);
        menuRv = view.findViewById(R.id.rv_subscribe_menu);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
            }
        });
        // Four columns here versus three in the hot popup. The adapter starts collapsed (isShowAll
        // false), and item 11 then acts as the expand control.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        menuRv.setLayoutManager(manager);
        setMenuRvAdapter(false);

        // Same popup configuration and placement as the hot-ranking popup, except that the entries
        // come from mMenuListDatas.
        menuPw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        menuPw.setFocusable(true);
        menuPw.setOutsideTouchable(true);
        menuPw.update();
        menuPw.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            titleLayout.getLocationOnScreen(location);
            int y = location[1];
            menuPw.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, y+titleLayout.getHeight());
        } else {
            menuPw.showAsDropDown(titleLayout);
        }
        // The menu popup uses the first tab's arrow.
        final ImageView arrowIv = (ImageView) homeTabs.getTabAt(0).getCustomView().findViewById(R.id.iv_arrow);
        arrowIv.setImageResource(R.drawable.top);
        menuPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowIv.setImageResource(R.drawable.down);
            }
        });
    }

    public void setMenuList(List<String> menuDatas) {
        // A non-empty list is cleared in place, so an adapter already holding it sees the new
        // contents. Otherwise a new list is created.
        if (mMenuListDatas != null && mMenuListDatas.size() > 0) {
            mMenuListDatas.clear();
        } else {
            mMenuListDatas = new ArrayList<>();
        }
        //设置默认的选项
        SubscribeMenu menu = new SubscribeMenu();
        menu.setTile("全部");
        menu.setSelected(true);
        mMenuListDatas.add(menu);
        selectedMenu = menu;

        // A null argument leaves only the default entry. For example, ["A","B"] yields three
        // entries with index 0 selected.
        if (menuDatas != null) {
            for (String title : menuDatas) {
                SubscribeMenu newMenu = new SubscribeMenu();
                newMenu.setTile(title);
                newMenu.setSelected(false);
                mMenuListDatas.add(newMenu);
            }
        }

        // Rebuilds the collapsed adapter only if the menu popup has been built before. Otherwise
        // createMenuPopupWindow picks up the list later.
        if(menuRv != null) setMenuRvAdapter(false);
    }

    /**
     * Builds a new adapter over mMenuListDatas on each call. The collapsed adapter is replaced by
     * an expanded one in place, without closing the popup.
     */
    protected void setMenuRvAdapter(boolean isShowAll) {
        menuAdapter = new SubscribeMenuAdapter(getActivity(), mMenuListDatas, isShowAll);
        menuAdapter.setOnItemClickListener(new SubscribeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // When expanded, every position is a real entry. A new selection clears the old
                // flag, sets the new one, reloads subscribeFragment and redraws before the popup
                // closes.
                if (menuAdapter.isShowAll()) {
                    SubscribeMenu newSelected = mMenuListDatas.get(position);
                    //点击了两次相同的tab，不刷新数据
                    if (selectedMenu != newSelected) {
                        selectedMenu.setSelected(false);
                        newSelected.setSelected(true);
                        selectedMenu = newSelected;
                        subscribeFragment.loadData(selectedMenu);
                        menuAdapter.notifyDataSetChanged();
                    }
                    menuPw.dismiss();
                } else if (position == 11) {
                    // 折叠状态下第12项用于展开全部菜单
                    setMenuRvAdapter(true);
                } else {
                    //点击了两次相同的tab，不刷新数据
                    SubscribeMenu newSelected = mMenuListDatas.get(position);
                    if (selectedMenu != newSelected) {
                        selectedMenu.setSelected(false);
                        newSelected.setSelected(true);
                        selectedMenu = newSelected;
                        subscribeFragment.loadData(selectedMenu);
                        menuAdapter.notifyDataSetChanged();
                    }
                    menuPw.dismiss();
                }
            }
        });
        menuRv.setAdapter(menuAdapter);
    }

    /**
     * Keeps tab titles colored by state: black when selected and the ninefour color when not. Tabs
     * without the expected custom view throw inside the try, and the message is logged instead.
     */
    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getPosition();
            try {
                TextView tabTv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                tabTv.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
            } catch (Exception e) {
                MyLog.Log(e.getMessage());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getPosition();
            try {
                TextView tabTv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                tabTv.setTextColor(ContextCompat.getColor(getContext(),R.color.ninefour));
            } catch (Exception e) {
                MyLog.Log(e.getMessage());
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Forwards every activity result to commentFragment, whether or not its page is currently in
     * the pager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
