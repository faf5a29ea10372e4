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
import com.cydanex.meitu.fragment.ChooseFriendOrgFragment;
import com.cydanex.meitu.fragment.ChooseFriendPeopleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two pages of people to choose from, with tabs over a pager.
 */
public class ChooseFriendsActivity extends BaseActivity {

    ViewPager friendsVp;
    TabLayout friendsTabs;

    public static void show(Context context) {
        Intent intent = new Intent(context, ChooseFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosefriends);
        setTitle("选择好友");
        initViews();
    }

    protected void initViews() {
        friendsVp = findViewById(R.id.vp_friends);
        friendsTabs = findViewById(R.id.tabs);
        // Tab titles pair with fragments by index, so both lists must keep the same order and
        // length.
        List<String> tabs = new ArrayList<>();
        tabs.add("达人");
        tabs.add("机构");

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ChooseFriendPeopleFragment());
        fragmentList.add(new ChooseFriendOrgFragment());
        MessagePageAdapter messagePageAdapter = new MessagePageAdapter(this, fragmentList, tabs);
        friendsVp.setAdapter(messagePageAdapter);
        // Runs after setAdapter so the tabs are built from the adapter's pages.
        friendsTabs.setupWithViewPager(friendsVp);
    }
}
