/*
 * Hosts a ViewPager with one ActiveJoinChildFragment per group of an activity. newInstance stores
 * the ActiveInfo as JSON in the arguments. The first onResume parses it back and builds the pages,
 * showing the tab strip only when there are at least two groups.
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

public class ActiveJoinFragment extends Fragment {

    private static final String CONTENT = "content";
    ViewPager joinVp;
    TabLayout joinTabs;

    ActiveInfo activeInfo;

    /**
     * Set false after the first build so later resumes keep the existing pages; a recreated
     * fragment instance starts true again.
     */
    private boolean isFirstLoad = true;

    public static ActiveJoinFragment newInstance(ActiveInfo info) {
        ActiveJoinFragment fragment = new ActiveJoinFragment();
        Bundle bundle = new Bundle();
        // The ActiveInfo travels in the bundle as a JSON string and is parsed again in
        // setContentToView.
        String content = GsonUtil.toJson(info);
        bundle.putString(CONTENT, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_child, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        joinTabs = view.findViewById(R.id.tabs);
        joinVp = view.findViewById(R.id.vp_active);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad){
            setContentToView();
            isFirstLoad = false;
        }
    }

    private void setContentToView(){
        activeInfo = GsonUtil.fromJson(getArguments().getString(CONTENT), ActiveInfo.class);
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        // Two or more groups get linked tabs titled by group name; each page receives the activity
        // id and its group id as a string.
        if (activeInfo.getGroup().size() > 1){
            joinTabs.setVisibility(View.VISIBLE);
            for (IdNameModel model : activeInfo.getGroup()){
                titles.add(model.getName());
                fragments.add(ActiveJoinChildFragment.newInstance(activeInfo.getId(), model.getId() + ""));
            }
            // The child fragment manager holds the pages because they are nested inside this
            // fragment.
            CustomPageAdapter adapter = new CustomPageAdapter(getChildFragmentManager(), titles, fragments);
            joinVp.setAdapter(adapter);
            joinTabs.setupWithViewPager(joinVp);
        }else{
            // A single group hides the tabs and shows one page; an empty group list makes get(0)
            // throw.
            joinTabs.setVisibility(View.GONE);
            titles.add(activeInfo.getGroup().get(0).getName());
            fragments.add(ActiveJoinChildFragment.newInstance(activeInfo.getId(), activeInfo.getGroup().get(0).getId() + ""));

            CustomPageAdapter adapter = new CustomPageAdapter(getChildFragmentManager(), titles, fragments);
            joinVp.setAdapter(adapter);
        }
    }


}
