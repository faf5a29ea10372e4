/*
 * Edits a free-text description and hands it back to the caller as an activity result. show()
 * starts this screen for a result with request code 1000 and passes any existing text. onCreate
 * fills the field with that text, and the toolbar's confirm item either shows a toast when the
 * field is empty or returns the text under "desc" with RESULT_OK and closes.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.HGToast;

public class PeopleDescriptionActivity extends BaseActivity {
    private static final String CONTENT = "content";
    EditText descEt;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the text comes back in
     * that activity's onActivityResult with request code 1000.
     */
    public static void show(Context context, String content) {
        Intent intent = new Intent(context, PeopleDescriptionActivity.class);
        intent.putExtra(CONTENT, content);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peopledescription);
        setTitle("个人介绍");
        descEt = findViewById(R.id.et_desc);
        descEt.setHint("请填写个人介绍");
        // Only a non-empty extra is copied in; a missing or empty one leaves the hint showing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(CONTENT))) {
            descEt.setText(getIntent().getStringExtra(CONTENT));
            // Puts the caret after the last character, e.g. at index 12 for 12 characters of text.
            descEt.setSelection(descEt.getText().toString().length());
        }
        // mToolbar comes from BaseActivity; the action_confirm item it handles is inflated in
        // onCreateOptionsMenu.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_confirm:
                        // Only zero-length text is refused, so whitespace alone is accepted and
                        // returned.
                        if(TextUtils.isEmpty(descEt.getText())) {
                            HGToast.makeText(PeopleDescriptionActivity.this, "请填写个人介绍", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent resultDesc = new Intent();
                            resultDesc.putExtra("desc", descEt.getText().toString());
                            setResult(RESULT_OK, resultDesc);
                            finish();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }
}
