/*
 * Hosts the finalist lists of one activity in a ViewPager, one ActiveFinalistChildFragment per
 * group. The ActiveInfo travels as JSON in the arguments bundle. onCreateView only finds the tab
 * layout and the pager, and the pages are built on the first onResume. With more than one group
 * the tabs are shown and linked to the pager; otherwise they are hidden and the single group gets
 * one page.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.CustomPageAdapter;
import com.cydanex.meitu.model.ActiveInfo;
import com.cydanex.meitu.model.IdNameModel;
import com.cydanex.meitu.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ActiveFinalistFragment extends Fragment {

    private static final String CONTENT = "content";

    ActiveInfo activeInfo;

    TabLayout finalTabs;

    ViewPager finalVp;

    /**
     * Ensures the pages are built only once, on the first resume, and not each time the fragment
     * returns to the foreground.
     */
    private boolean isFirstLoad = true;

    public ActiveFinalistFragment() {
    }

    public static ActiveFinalistFragment newInstance(ActiveInfo userDes) {
        ActiveFinalistFragment fragment = new ActiveFinalistFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, GsonUtil.toJson(userDes));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_child, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        finalTabs = view.findViewById(R.id.tabs);
        finalVp = view.findViewById(R.id.vp_active);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after building, so later resumes keep the existing pages and their loaded lists.
        if (isFirstLoad) {
            setContentToView();
            isFirstLoad = false;
        }
    }

    private void setContentToView() {
        activeInfo = GsonUtil.fromJson(getArguments().getString(CONTENT), ActiveInfo.class);
        List<String> titleList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        // Each group becomes one tab titled with its name. Its id is turned into a String for the
        // child's arguments, and every child gets the activity's step, word color and button
        // color.
        if (activeInfo.getGroup().size() > 1) {
            finalTabs.setVisibility(View.VISIBLE);
            for (IdNameModel model : activeInfo.getGroup()) {
                titleList.add(model.getName());
                fragmentList.add(ActiveFinalistChildFragment.newInstance(activeInfo.getId(), model.getId()+"", activeInfo.getStep(), activeInfo.getAppWordColor(), activeInfo.getAppButtonColor()));
            }
            // The child fragment manager makes the pages belong to this fragment rather than to
            // the hosting activity.
            CustomPageAdapter pageAdapter = new CustomPageAdapter(getChildFragmentManager(), titleList, fragmentList);
            finalVp.setAdapter(pageAdapter);
            finalTabs.setupWithViewPager(finalVp);
        } else {
            // This branch reads group 0, so the activity is expected to have at least one group.
            finalTabs.setVisibility(View.GONE);
            titleList.add(activeInfo.getGroup().get(0).getName());
            fragmentList.add(ActiveFinalistChildFragment.newInstance(activeInfo.getId(), activeInfo.getGroup().get(0).getId()+"", activeInfo.getStep(), activeInfo.getAppWordColor(), activeInfo.getAppButtonColor()));
            CustomPageAdapter pageAdapter = new CustomPageAdapter(getChildFragmentManager(), titleList, fragmentList);
            finalVp.setAdapter(pageAdapter);
        }
    }

}
