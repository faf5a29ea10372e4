/*
 * Hosts the search result tabs in a ViewPager: optionally works, then people, then organizations.
 * The flag given to newInstance decides whether the works tab exists, which shifts every later tab
 * by one position. setKeyWord hands a new keyword to each child, tells the first tab's fragment to
 * fetch at once only when that tab is the current page, and then moves the pager to the first tab.
 * Child fragments are created once per instance and reused when the view is rebuilt.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CustomPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果主页面
 */

public class SearchResultFragment extends Fragment {

    ViewPager resultVp;
    TabLayout searchTabs;
    private String keyWord;
    SearchProductFragment productFragment;
    SearchPeopleFragment peopleFragment;
    SearchOrgFragment orgFragment;
    private final static String SHOW = "show";

    /**
     * Read from the arguments in onCreateView; when true, works is tab 0 and people shifts to tab
     * 1.
     */
    boolean showProduct;

    /**
     * Creating the fragment without this method leaves getArguments() null, and onCreateView would
     * then throw.
     */
    public static SearchResultFragment newInstance(boolean isHome) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW, isHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchresult, container, false);
        showProduct = getArguments().getBoolean(SHOW);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        resultVp = view.findViewById(R.id.vp_searchresult);
        searchTabs = view.findViewById(R.id.tabs);
        // Titles and fragments are added in the same order, so title i labels fragment i.
        List<String> titleList = new ArrayList<>();
        if (showProduct)
            titleList.add("作品");
        titleList.add("达人");
        titleList.add("机构");
        List<Fragment> fragmentList = new ArrayList<>();
        if (showProduct) {
            // The existing child instance is reused, so its keyword and results survive a rebuild
            // of this view.
            if (productFragment == null)
                productFragment = new SearchProductFragment();
            fragmentList.add(productFragment);
        }
        if (peopleFragment == null)
            peopleFragment = new SearchPeopleFragment();
        fragmentList.add(peopleFragment);
        if (orgFragment == null)
            orgFragment = new SearchOrgFragment();
        fragmentList.add(orgFragment);
        CustomPageAdapter pageAdapter = new CustomPageAdapter(getChildFragmentManager(), titleList, fragmentList);
        resultVp.setAdapter(pageAdapter);
        searchTabs.setupWithViewPager(resultVp);
    }

    /**
     * Requires onCreateView to have run, since it uses resultVp and the child fields that
     * initViews fills in. For example, with works shown and the user on the organizations tab,
     * works gets false and defers its fetch to its own onResume check.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        if (showProduct) {
            if (resultVp.getCurrentItem() == 0)
                productFragment.setKeyWord(keyWord, true);
            else
                productFragment.setKeyWord(keyWord, false);
            // When the works tab exists, people is never told to fetch immediately.
            peopleFragment.setKeyWord(keyWord, false);
        } else {
            if (resultVp.getCurrentItem() == 0)
                peopleFragment.setKeyWord(keyWord, true);
            else
                peopleFragment.setKeyWord(keyWord, false);
        }
        orgFragment.setKeyWord(keyWord);
        // Every new keyword returns the user to the first tab.
        if (resultVp.getCurrentItem() != 0)
            resultVp.setCurrentItem(0);
    }
}
