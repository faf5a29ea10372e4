/*
 * Hosts the real-name authentication flow in one container and picks the first fragment from the
 * integer state passed to show. State 0 opens the form held in peopleFragment, 4 opens the result
 * fragment, and any other value opens the wait-check fragment built with that state. Fragments
 * call gotoCheck to swap the form for the wait-check page, or reback to put the form back.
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
import com.cydanex.meitu.fragment.AuthPeopleFragment;
import com.cydanex.meitu.fragment.AuthPeopleResultFragment;
import com.cydanex.meitu.fragment.AuthPeopleWaitCheckFragment;

public class AuthenPeopleActivity extends BaseActivity {
    private static final String STATE = "state";

    /**
     * The context must be an Activity because of the cast, and the caller receives the result
     * under request code 1000.
     */
    public static void show(Context context, int state) {
        Intent intent = new Intent(context, AuthenPeopleActivity.class);
        intent.putExtra(STATE, state);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    FragmentManager fragmentManager;
    AuthPeopleFragment peopleFragment = new AuthPeopleFragment();
    int state;
    boolean shouldBack=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        setTitle("实名认证");
        state = getIntent().getIntExtra(STATE, 0);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the fragments, so nothing is
        // added again. If the form was showing, the field is pointed at the restored instance so
        // that later remove calls target the attached fragment.
        if (savedInstanceState != null) {
            Fragment restored = fragmentManager.findFragmentById(R.id.layout_container);
            if (restored instanceof AuthPeopleFragment) peopleFragment = (AuthPeopleFragment) restored;
        } else if (state == 0) {
            fragmentManager.beginTransaction().add(R.id.layout_container, peopleFragment).commit();
        } else {
            if (state == 4) {
                fragmentManager.beginTransaction().add(R.id.layout_container, new AuthPeopleResultFragment
                ()).commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.layout_container, AuthPeopleWaitCheckFragment
                        .newInstance(state)).commit();
            }
        }
    }

    public void gotoCheck() {
        shouldBack = true;
        fragmentManager.beginTransaction().remove(peopleFragment).add(R.id.layout_container,
                AuthPeopleWaitCheckFragment
                        .newInstance(1)).commit();
    }

    public void reback(Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).add(R.id.layout_container, peopleFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // shouldBack starts true and gotoCheck sets it true again, so the opener sees RESULT_OK
        // when the user leaves by back.
        if (shouldBack)
            setResult(RESULT_OK);
        super.onBackPressed();
    }
}
