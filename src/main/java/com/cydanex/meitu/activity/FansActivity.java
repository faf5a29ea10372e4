/*
 * Shows a screen titled 粉丝 with two swipeable tabs, 达人 and 机构, backed by FansPeopleFragment and
 * FansOrgFragment. show() passes a uid as an Intent extra, onCreate reads it before initViews, and
 * both fragments are created with that same uid.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.MessagePageAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.FansOrgFragment;
import com.cydanex.meitu.fragment.FansPeopleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝界面
 */

public class FansActivity extends BaseActivity {

    TabLayout fansTabs;
    ViewPager fansVp;
    /**
     * Extra key under which show() stores the uid and onCreate reads it back.
     */
    private static final String UID = "uid";

    String uid;

    public static void show(Context mContext, String uid) {
        Intent intent = new Intent(mContext, FansActivity.class);
        intent.putExtra(UID, uid);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        setTitle("粉丝");
        uid = getIntent().getStringExtra(UID);
        initViews();
    }

    protected void initViews() {
        fansVp = findViewById(R.id.vp_fans);
        fansTabs = findViewById(R.id.tabs);
        // Tab titles and fragments are paired by index, so names must stay in the same order as
        // fragmentList; setupWithViewPager builds the tabs from the pager's adapter.
        List<String> names = new ArrayList<>();
        names.add("达人");
        names.add("机构");
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(FansPeopleFragment.newInstance(uid));
        fragmentList.add(FansOrgFragment.newInstance(uid));
        MessagePageAdapter messagePageAdapter = new MessagePageAdapter(this, fragmentList, names);
        fansVp.setAdapter(messagePageAdapter);
        fansTabs.setupWithViewPager(fansVp);
    }
}
