/*
 * Shows the people and organisations followed by the user whose uid is given to show(), as two
 * tabbed pages built with that uid. When the uid equals the session's uid, an add-friends row is
 * shown that opens FindActivity on its first page; otherwise the row is hidden.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.MessagePageAdapter;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.FriendOrgFragment;
import com.cydanex.meitu.fragment.FriendPeopleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看用户关注的达人和机构
 */

public class FriendsActivity extends BaseActivity{
     TabLayout friendsTabs;
     ViewPager friendsVp;
     RelativeLayout friendsLayout;
    /**
     * Extra key shared by show() and onCreate.
     */
    private static final String UID = "uid";
    String uid;

    public static void show(Context context, String uid){
        Intent intent = new Intent(context,FriendsActivity.class);
        intent.putExtra(UID,uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        // Read before initViews because both fragments are created with this uid.
        uid = getIntent().getStringExtra(UID);
        setTitle("关注");
        initViews();
    }

    protected void initViews(){
        friendsVp = findViewById(R.id.vp_friends);
        friendsTabs = findViewById(R.id.tabs);

        List<String> titles = new ArrayList<>();
        titles.add("达人");
        titles.add("机构");

        List<Fragment> fragmentList = new ArrayList<>();
        // Order matches the titles list: page 0 is "达人", page 1 is "机构".
        fragmentList.add(FriendPeopleFragment.newInstance(uid));
        fragmentList.add(FriendOrgFragment.newInstance(uid));

        MessagePageAdapter pageAdapter = new MessagePageAdapter(FriendsActivity.this, fragmentList, titles);
        friendsVp.setAdapter(pageAdapter);

        // Tabs are built from the adapter, so this follows setAdapter.
        friendsTabs.setupWithViewPager(friendsVp);

        //添加好友
        friendsLayout = findViewById(R.id.layout_addFriends);
        // The comparison is an exact string match against the session uid.
        if(uid.equals(ApplicationConst.session.getUid())) {     //仅在查看自己的关注时显示
            friendsLayout.setVisibility(View.VISIBLE);
            friendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 0 opens FindActivity on its friends page.
                    FindActivity.show(FriendsActivity.this,0);
                }
            });
        }else{
            friendsLayout.setVisibility(View.GONE);
        }

    }
}
