/*
 * Hosts two login screens, a verification-code login and an account-password login, as fragments
 * stacked in one container. It switches between them by hiding one and showing the other. onCreate
 * finds both fragments by tag or creates them, so changeMyLoginMethod can rely on both fields
 * being set. Results from started activities either close the screen or are passed on to
 * UMShareAPI.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.CheckNumberLoginFragment;
import com.cydanex.meitu.fragment.PasswordLoginFragment;
import com.umeng.socialize.UMShareAPI;

/**
 * @desc   登录界面
 */
public class LoginActivity extends BaseActivity {
    FragmentManager fragmentManager;
    Fragment checkNumberFragment;//验证码登录
    Fragment passwordFragment;//账号密码登录

    public static void show(Context context){
        Intent in = new Intent(context, LoginActivity.class);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        fragmentManager = getSupportFragmentManager();
        // Both fragments are looked up by tag first, so the instances the FragmentManager restored
        // after recreation are reused and no duplicates are added to the container.
        checkNumberFragment = fragmentManager.findFragmentByTag("checkNumberLogin");
        passwordFragment = fragmentManager.findFragmentByTag("passwordLogin");
        if (passwordFragment == null) {
            passwordFragment = new PasswordLoginFragment();
            fragmentManager.beginTransaction().add(R.id.layout_container,passwordFragment,"passwordLogin").commit();
        }
        if (checkNumberFragment == null) {
            checkNumberFragment = new CheckNumberLoginFragment();
            fragmentManager.beginTransaction().add(R.id.layout_container,checkNumberFragment,"checkNumberLogin").commit();
        }
        // Only on a fresh start is the code login made the visible one; after recreation the
        // restored hidden and shown state is kept.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().hide(passwordFragment).show(checkNumberFragment).commit();
        }
    }

    //手机验证码登录和账号密码登录切换
    //0 手机 1 账号密码
    public void changeMyLoginMethod(int index){
        // Any index other than 0 or 1 changes nothing.
        switch (index){
            case 0:
                fragmentManager.beginTransaction().hide(passwordFragment).show(checkNumberFragment).commit();
                break;
            case 1:
                fragmentManager.beginTransaction().hide(checkNumberFragment).show(passwordFragment).commit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other pair of codes goes to super and to UMShareAPI, which
        // needs these results for its own flows.
        if(1000==requestCode&&-1==resultCode){//请求码1000返回成功时直接关闭登录界面
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }
}
