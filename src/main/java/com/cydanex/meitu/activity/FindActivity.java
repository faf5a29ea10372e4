/*
 * Hosts a three-page tabbed screen whose pages, in order, are FindFriendsFragment,
 * FindPeopleFragment and FindOrgFragment, opening on the page index passed to show(). show()
 * stores that index under the "type" extra, and onCreate reads it back before initViews wires the
 * pager and tabs and addListener hooks the back icon. Activity results are also forwarded to
 * UMShareAPI.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.MessagePageAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.FindFriendsFragment;
import com.cydanex.meitu.fragment.FindOrgFragment;
import com.cydanex.meitu.fragment.FindPeopleFragment;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity {
     TabLayout findTabs;
     ViewPager findVp;
    int type;//判断默认选择项  好友0 达人1 机构2
    /**
     * The "type" key must match the one read in onCreate; 0, 1 and 2 select the first, second and
     * third page.
     */
    public static void show(Context from, int type) {
        Intent mIntent = new Intent(from, FindActivity.class);
        mIntent.putExtra("type", type);
        from.startActivity(mIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        // Without the extra the default 0 opens the first page.
        type = getIntent().getIntExtra("type",0);
        initViews();
        addListener();
    }

    protected void initViews() {
        findTabs = findViewById(R.id.tabs);
        findVp = findViewById(R.id.vp_find);

        List<String> titles = new ArrayList<>();
        titles.add("好友");
        titles.add("达人");
        titles.add("机构");

        // This order must match the titles list, because the adapter pairs fragments and titles by
        // index; "type" 1 opens FindPeopleFragment under "达人".
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FindFriendsFragment());
        fragmentList.add(new FindPeopleFragment());
        fragmentList.add(new FindOrgFragment());

        MessagePageAdapter pageAdapter = new MessagePageAdapter(FindActivity.this, fragmentList, titles);
        findVp.setAdapter(pageAdapter);
        // Builds the tabs from the adapter set on the line before, so setAdapter has to come
        // first.
        findTabs.setupWithViewPager(findVp);
        // Runs after the adapter is set so the index applies to a filled pager; ViewPager clamps
        // an out-of-range value to the first or last page.
        findVp.setCurrentItem(type);
    }

    protected void addListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share SDK so its share or login callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }
}
