/*
 * Runs the organisation verification flow and picks the first fragment from the state extra. 0
 * opens the form, 4 the result page, and any other value a waiting page built with that state. The
 * form fragment is created with the activity, so gotoCheck and reback can swap it out and back in
 * from any state. Going back reports RESULT_OK while shouldBack is set.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.AuthOrgFragment;
import com.cydanex.meitu.fragment.AuthOrgResultFragment;
import com.cydanex.meitu.fragment.AuthOrgWaitCheckFragment;

public class AuthenOrgActivity extends BaseActivity {
    private static final String STATE = "state";

    FragmentManager fragmentManager;

    AuthOrgFragment orgFragment;
    int state;

    boolean shouldBack = true;

    public static void show(Context context, int state) {
        Intent intent = new Intent(context, AuthenOrgActivity.class);
        intent.putExtra(STATE, state);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    public AuthenOrgActivity() {
        orgFragment = new AuthOrgFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setTitle("机构认证");
        state = getIntent().getIntExtra(STATE, 0);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the container itself, so nothing is
        // added. A restored form is adopted so later swaps act on the attached instance.
        if (savedInstanceState != null) {
            Fragment current = fragmentManager.findFragmentById(R.id.layout_container);
            if (current instanceof AuthOrgFragment) {
                orgFragment = (AuthOrgFragment) current;
            }
        } else if (state == 0) {
            fragmentManager.beginTransaction().add(R.id.layout_container, orgFragment).commit();
        } else if (state == 4) {
            AuthOrgResultFragment orgResultFragment = new AuthOrgResultFragment();
            fragmentManager.beginTransaction().add(R.id.layout_container, orgResultFragment).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.layout_container, AuthOrgWaitCheckFragment.newInstance(state)).commit();
        }
    }

    /**
     * Replaces the form with the waiting page in state 2 and sets shouldBack, so going back
     * reports RESULT_OK.
     */
    public void gotoCheck() {
        shouldBack = true;
        fragmentManager.beginTransaction().remove(orgFragment).add(R.id.layout_container, AuthOrgWaitCheckFragment.newInstance(2)).commit();
    }

    public void reback(Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).add(R.id.layout_container, orgFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (shouldBack) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }
}
