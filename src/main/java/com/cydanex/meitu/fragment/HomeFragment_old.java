/*
 * Builds a home screen of swipeable pages under a tab strip: a subscribe page and a hot page, plus
 * a comment page when ApplicationConst.isNew_All is set. Each tab shows a custom view from
 * HomeFragmentPagerAdapter. Reselecting tab 0 opens a grid popup of category filters fed by
 * setMenuList, and reselecting tab 1 opens a popup of three ranking periods; a choice in either
 * goes to the matching page's loadData. The tab listener recolors titles, and the rebuildingTabs
 * flag keeps setHomeFragmentTabs from opening a popup when it reselects tab 0. refresh,
 * changeNewsTab and onActivityResult route outside calls to the current or comment page.
 */
package com.cydanex.meitu.fragment;

import android.app.ActionBar;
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
 * onCreateView must have run before refresh, setHomeFragmentTabs or the popups are used, because
 * the views and page fragments are only assigned in initViews.
 */
public class HomeFragment_old extends Fragment implements View.OnClickListener {

    TabLayout homeTabs;
    ImageView searchIv;
    ViewPager homeVp;
    View titleLayout;
    PopupWindow menuPw;
    PopupWindow hotMenuPw;
    /**
     * True only while setHomeFragmentTabs reselects tab 0, so that onTabReselected returns early
     * instead of opening the category popup.
     */
    boolean rebuildingTabs;
    RecyclerView menuRv;
    RecyclerView hotMenuRv;

    AttentionFragment attentionFragment;
    SubscribeFragment subscribeFragment;
    HotFragment hotFragment;
    CommentFragment commentFragment;

    SubscribeMenuAdapter menuAdapter;
    SubscribeMenuAdapter hotMenuAdapter;

    SubscribeMenu selectedMenu; //标签
    List<SubscribeMenu> mMenuListDatas;//标签数据
    SubscribeMenu selectedHotMenu; //标签
    /**
     * Index of the chosen ranking period, 0 to 2, starting at 0. It outlives each hot popup and
     * decides which rebuilt entry starts selected.
     */
    int selectedHotIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_old, container, false);
        // initViews must run before addListener, which attaches to the searchIv and homeTabs that
        // initViews finds.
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
        // Page order must match the tab titles below and the indexes used by refresh and
        // onTabReselected: 0 subscribe, 1 hot, 2 comment.
        final ArrayList<Fragment> viewList = new ArrayList<>();
        viewList.add(subscribeFragment);
        viewList.add(hotFragment);
        // With isNew_All false there are only two pages, so index 2 never exists.
        if (ApplicationConst.isNew_All) viewList.add(commentFragment);

        List<String> tabs = new ArrayList<>();
        tabs.add("关注");
        tabs.add("推荐");
        if (ApplicationConst.isNew_All) tabs.add("点评");
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getActivity(), viewList, tabs);
        homeVp.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below runs two or three
        // times.
        homeTabs.setupWithViewPager(homeVp);

        // 设置自定义Tab
        for (int i = 0; i < homeTabs.getTabCount(); i++) {
            View customView = adapter.getTabView(i);
            // The popups and the tab listener later read tv_tab_title and iv_arrow from this
            // custom view.
            homeTabs.getTabAt(i).setCustomView(customView);

            if (i == 0) {
                TextView textView = customView.findViewById(R.id.tv_tab_title);
                // Only tab 0 starts black because it is selected first; the other titles keep
                // their layout color until the listener recolors them.
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
            // iv_news shows only on the comment tab; changeNewsTab toggles it later.
            if (i != 2) {
                ImageView tvNews = customView.findViewById(R.id.iv_news);
                tvNews.setVisibility(View.GONE);
            } else {
                ImageView tvNews = customView.findViewById(R.id.iv_news);
                tvNews.setVisibility(View.VISIBLE);
            }
        }
        // 设置选中关注
        homeVp.setCurrentItem(0);
        // This selection happens before addListener attaches the tab listener, so no reselect
        // popup can open during setup.
        homeTabs.getTabAt(0).select();
    }

    protected void addListener() {
        searchIv.setOnClickListener(this);
        // tablayout点击事件
        homeTabs.addOnTabSelectedListener(new MyTabSelectedListener());
    }

    /**
     * Acts on whichever page is showing: index 0 reloads the subscribe page, 1 scrolls the hot
     * list to the top, 2 reloads comments, and any other value does nothing.
     */
    public void refresh() {
        MyLog.d("refresh", "CurrentItem - " + homeVp.getCurrentItem());
        int currentIndex = homeVp.getCurrentItem();
        switch (currentIndex) {
            case 0:
                subscribeFragment.loadMainData();
                break;
            case 1:
                hotFragment.scrollToTop();
                break;
            case 2:
                commentFragment.loadMainData();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the comment page two callbacks that show or hide the news dot, each setting the view
     * as tab 2's custom view again. Tab 2 must exist, which needs isNew_All, because getTabAt(2)
     * is used without a check. The view comes from the adapter passed in, not from the tab as it
     * stands.
     */
    public void changeNewsTab(HomeFragmentPagerAdapter adapter) {
        final View customView = adapter.getTabView(2);
        final ImageView tvNews = customView.findViewById(R.id.iv_news);
        commentFragment.initChangeNewsTab(new CommentFragment.NewsChangeState() {
            @Override
            public void showCallBack() {
                tvNews.setVisibility(View.VISIBLE);
                homeTabs.getTabAt(2).setCustomView(customView);
            }

            @Override
            public void hideCallBack() {
                tvNews.setVisibility(View.GONE);
                homeTabs.getTabAt(2).setCustomView(customView);
            }
        });
    }

    /**
     * Rebuilds the adapter and tabs the same way initViews does, reusing the existing page
     * fragments, then returns to tab 0. Unlike during initViews, the tab listener is already
     * attached here, so selection callbacks fire while the tabs are recreated.
     */
    public void setHomeFragmentTabs() {
        List<String> tabs = new ArrayList<String>();
        tabs.add("关注");
        tabs.add("推荐");
        if (ApplicationConst.isNew_All) tabs.add("点评");
        ArrayList<Fragment> viewList = new ArrayList<Fragment>();
        viewList.add(subscribeFragment);
        viewList.add(hotFragment);
        if (ApplicationConst.isNew_All) viewList.add(commentFragment);
        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getActivity(), viewList, tabs);
        homeVp.setAdapter(adapter);
        homeTabs.setupWithViewPager(homeVp);

        // 设置自定义Tab
        for (int i = 0; i < homeTabs.getTabCount(); i++) {
            View customView = adapter.getTabView(i);
            homeTabs.getTabAt(i).setCustomView(customView);

            if (i == 0) {
                TextView textView = customView.findViewById(R.id.tv_tab_title);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
            if (i != 2) {
                ImageView tvNews = customView.findViewById(R.id.iv_news);
                tvNews.setVisibility(View.GONE);
            } else {
                ImageView tvNews = customView.findViewById(R.id.iv_news);
                tvNews.setVisibility(View.VISIBLE);
            }
        }
        // 设置选中关注
        homeVp.setCurrentItem(0);
        // Tab 0 is selected already, so this select only reports a reselect, which is no user's tap.
        rebuildingTabs = true;
        homeTabs.getTabAt(0).select();
        rebuildingTabs = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The search icon is the only view registered with this listener; it opens
            // SearchActivity with true.
            case R.id.iv_search:
                SearchActivity.show(getActivity(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows a fresh ranking popup each time tab 1 is reselected. Nothing from an
     * earlier popup carries over except selectedHotIndex.
     */
    protected void createHotMenuPopupWindow() {
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_menu_layout, null, false);
        hotMenuRv = menuView.findViewById(R.id.rv_subscribe_menu);
        // Taps that no grid cell consumes reach the root view and close the popup.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotMenuPw.dismiss();
            }
        });

        // Three columns hold the three period entries in one row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        hotMenuRv.setLayoutManager(manager);

        hotMenuPw = new PopupWindow(menuView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        hotMenuPw.setFocusable(true);
        hotMenuPw.setOutsideTouchable(true);
        hotMenuPw.update();
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        hotMenuPw.setBackgroundDrawable(new BitmapDrawable());

        // The three entries are rebuilt on every call, and the selection is restored from the
        // index of the last chosen entry each time the popup is created.
        List<SubscribeMenu> hotMenus = new ArrayList<>();
        SubscribeMenu menu1 = new SubscribeMenu();
        menu1.setTile("日榜");
        menu1.setSelected(selectedHotIndex == 0);
        hotMenus.add(menu1);
        SubscribeMenu menu2 = new SubscribeMenu();
        menu2.setTile("周榜");
        menu2.setSelected(selectedHotIndex == 1);
        hotMenus.add(menu2);
        SubscribeMenu menu3 = new SubscribeMenu();
        menu3.setTile("月榜");
        menu3.setSelected(selectedHotIndex == 2);
        hotMenus.add(menu3);

        // Keeps the object reference in step with the index so that the identity check in
        // onItemClick works. For example, index 1 from an earlier pick makes menu2 both flagged
        // and referenced.
        selectedHotMenu = hotMenus.get(selectedHotIndex);

        hotMenuAdapter = new SubscribeMenuAdapter(getActivity(), hotMenus, false);
        hotMenuAdapter.setOnItemClickListener(new SubscribeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SubscribeMenu menu = hotMenus.get(position);

                // Tapping the entry already chosen only closes the popup, so hotFragment reloads
                // only on a real change.
                if (selectedHotMenu != menu) {
                    selectedHotMenu.setSelected(false);
                    menu.setSelected(true);

                    selectedHotMenu = menu;
                    selectedHotIndex = position;

                    // The hot page reloads with the new period before the grid redraws and the
                    // popup closes.
                    hotFragment.loadData(selectedHotMenu);

                    hotMenuAdapter.notifyDataSetChanged();
                    hotMenuPw.dismiss();
                } else {
                    hotMenuPw.dismiss();
                }
            }
        });
        hotMenuRv.setAdapter(hotMenuAdapter);

        // From API level 24 the popup is placed by screen coordinates just under the title bar.
        // For example, a title top at y 60 with height 120 puts the popup at y 180. Older levels
        // drop it down from titleLayout instead.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            titleLayout.getLocationOnScreen(location);
            int y = location[1];
            hotMenuPw.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, y + titleLayout.getHeight());
        } else {
            hotMenuPw.showAsDropDown(titleLayout);
        }

        // The arrow on tab 1 points up while the popup is open and is set back by the dismiss
        // listener, however the popup closes.
        TabLayout.Tab tab = homeTabs.getTabAt(1);
        final View customView = tab.getCustomView();
        final ImageView icon1 = customView.findViewById(R.id.iv_arrow);
        icon1.setImageResource(R.drawable.top);

        hotMenuPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                icon1.setImageResource(R.drawable.down);
            }
        });
    }

    /**
     * Same construction as the ranking popup, but with four columns and a grid filled by
     * setMenuRvAdapter from mMenuListDatas, starting collapsed.
     */
    protected void createMenuPopupWindow() {
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_menu_layout, null, false);
        menuRv = menuView.findViewById(R.id.rv_subscribe_menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        menuRv.setLayoutManager(manager);


        // mMenuListDatas and selectedMenu come from setMenuList, which has to run first because
        // the click handler calls setSelected on selectedMenu.
        setMenuRvAdapter(false);

        menuPw = new PopupWindow(menuView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        menuPw.setFocusable(true);
        menuPw.setOutsideTouchable(true);
        menuPw.update();
        menuPw.setBackgroundDrawable(new BitmapDrawable());

        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            titleLayout.getLocationOnScreen(location);
            int y = location[1];
            menuPw.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, y + titleLayout.getHeight());
        } else {
            menuPw.showAsDropDown(titleLayout);
        }

        TabLayout.Tab tab = homeTabs.getTabAt(0);
        final View customView = tab.getCustomView();
        final ImageView icon1 = customView.findViewById(R.id.iv_arrow);
        // Same arrow handling as the hot menu, here on tab 0.
        icon1.setImageResource(R.drawable.top);

        menuPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                icon1.setImageResource(R.drawable.down);
            }
        });
    }

    /**
     * Refills the category list, keeping the same list object when it already has entries. '全部'
     * always comes first and starts selected, followed by one unselected entry per string. For
     * example, ["A","B"] gives [全部 selected, A, B], and a null list leaves only '全部'.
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

        // Any previous selection is dropped, and the new '全部' entry becomes the selection.
        selectedMenu = menu;
        if (menuList != null) {
            for (String s : menuList) {
                SubscribeMenu other = new SubscribeMenu();
                other.setTile(s);
                other.setSelected(false);
                mMenuListDatas.add(other);
            }
        }
        // Before the first popup, menuRv is null; the data is picked up later when
        // createMenuPopupWindow builds the adapter.
        if (menuRv != null) {
            setMenuRvAdapter(false);
        }
    }


    /**
     * Creates a new adapter over mMenuListDatas on each call. showAll goes to the adapter and is
     * read back through isShowAll in the click handler.
     */
    protected void setMenuRvAdapter(boolean showAll) {
        menuAdapter = new SubscribeMenuAdapter(getActivity(), mMenuListDatas, showAll);
        menuAdapter.setOnItemClickListener(new SubscribeMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (menuAdapter.isShowAll()) {
                    SubscribeMenu menu = mMenuListDatas.get(position);

                    // Entries are compared by identity: the old entry's flag is cleared, the
                    // tapped one is set, and the subscribe page reloads with it.
                    if (selectedMenu != menu) {
                        selectedMenu.setSelected(false);
                        menu.setSelected(true);

                        selectedMenu = menu;

                        subscribeFragment.loadData(selectedMenu);

                        menuAdapter.notifyDataSetChanged();
                        menuPw.dismiss();
                    } else {
                        menuPw.dismiss();
                    }
                } else {
                    // In the collapsed grid, position 11 selects nothing; it rebuilds the grid
                    // with showAll true and leaves the popup open.
                    if (position == 11) {
                        setMenuRvAdapter(true);
                    } else {
                        SubscribeMenu menu = mMenuListDatas.get(position);

                        if (selectedMenu != menu) {
                            selectedMenu.setSelected(false);
                            menu.setSelected(true);

                            selectedMenu = menu;

                            subscribeFragment.loadData(selectedMenu);

                            menuAdapter.notifyDataSetChanged();
                            menuPw.dismiss();
                        } else {
                            menuPw.dismiss();
                        }
                    }
                }
            }
        });
        menuRv.setAdapter(menuAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the comment page, which exists after onCreateView even when it is not
        // one of the pages.
        if (commentFragment != null) commentFragment.onActivityResult(requestCode, resultCode, data);
    }

    class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getPosition();

            try {
                // A tab whose custom view is not set returns null here; the exception that follows
                // is logged, not thrown.
                final View customView = tab.getCustomView();
                TextView textView = customView.findViewById(R.id.tv_tab_title);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            } catch (Exception e) {
                MyLog.Log(e.getMessage());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getPosition();

            try {
                final View customView = tab.getCustomView();
                TextView textView = customView.findViewById(R.id.tv_tab_title);
                // Unselected titles use the ninefour color, and onTabSelected sets them back to
                // black.
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.ninefour));
            } catch (Exception e) {
                MyLog.Log(e.getMessage());
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (rebuildingTabs) {
                return;
            }
            // Reselecting is how the filter popups open: tab 0 shows categories, tab 1 shows
            // ranking periods, and other tabs do nothing.
            if (tab.getPosition() == 0) {
                createMenuPopupWindow();
            } else if (tab.getPosition() == 1) {
                createHotMenuPopupWindow();
            }
        }
    }
}
