/*
 * Lets the user choose personal or organisation authentication and opens the matching screen with
 * state 0. This chooser closes once a launched screen reports success.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;

public class AuthenticActivity extends BaseActivity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, AuthenticActivity.class));
    }

    View peopleLayout, orgLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentic);
        setTitle("认证");
        peopleLayout = findViewById(R.id.layout_people);
        orgLayout = findViewById(R.id.layout_org);
        peopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast inside AuthenPeopleActivity.show works because this activity is the
                // context, and starting for a result makes onActivityResult below run.
                AuthenPeopleActivity.show(AuthenticActivity.this,0);
            }
        });
        orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenOrgActivity.show(AuthenticActivity.this,0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK that comes back closes this chooser.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
