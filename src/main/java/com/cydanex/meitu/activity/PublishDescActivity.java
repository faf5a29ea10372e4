/*
 * Lets the user type or edit one piece of text and hands it back to the caller as an activity
 * result. A caller starts it through one of the show methods with the current text, a request code
 * and a mode tag. onCreate picks the title and hint from the tag and prefills the text. The
 * toolbar confirm item then checks the input: it must not be empty, and in mode 1 it may be at
 * most 10 characters. Valid text is returned under the "desc" extra with RESULT_OK.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.HGToast;

public class PublishDescActivity extends BaseActivity {
    private static final String TAG = "tag";
    private static final String CONTENT = "content";
    EditText descEt;
    int tag;//0代表作品简介，1代表图片说明，2代表段落说明

    /**
     * Activity entry point: the result reaches this activity's onActivityResult with requestCode,
     * and the edited text sits under "desc", not under the "content" key used for input.
     */
    public static void show(Activity activity,String s,int requestCode,int tag){
        Intent intent = new Intent(activity,PublishDescActivity.class);
        intent.putExtra(CONTENT,s);
        intent.putExtra(TAG,tag);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Fragment variant: because the fragment starts the activity, the result is delivered to the
     * fragment's onActivityResult rather than the host activity's.
     */
    public static void show(Fragment fragment, String s, int requestCode, int tag){
        Intent intent = new Intent(fragment.getActivity(),PublishDescActivity.class);
        intent.putExtra(CONTENT,s);
        intent.putExtra(TAG,tag);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peopledescription);
        descEt = findViewById(R.id.et_desc);
        // A missing tag extra defaults to 0, so callers that omit it get the work-introduction
        // mode.
        tag = getIntent().getIntExtra(TAG,0);
        // A tag outside 0–2 sets no title or hint here, and an empty confirm in that case shows no
        // toast.
        switch (tag){
            case 0:
                setTitle("作品简介");
                descEt.setHint("请填写作品简介");
                break;
            case 1:
                setTitle("图片说明");
                descEt.setHint("请填写图片说明，10个字以内");
                break;
            case 2:
                setTitle("段落");
                descEt.setHint("请填写段落内容");
                break;

        }
        // Prefill only non-empty text, then put the cursor at the end so typing appends instead of
        // inserting at the start.
        if(!TextUtils.isEmpty(getIntent().getStringExtra(CONTENT))) {
            descEt.setText(getIntent().getStringExtra(CONTENT));
            descEt.setSelection(descEt.getText().toString().length());
        }
        // mToolbar comes from BaseActivity; this listener only acts on the confirm item that
        // onCreateOptionsMenu inflates.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_confirm:
                        // Empty input shows the toast for the current mode and leaves the screen
                        // open with no result set.
                        if(TextUtils.isEmpty(descEt.getText())){
                            switch (tag){
                                case 0:
                                    HGToast.makeText(PublishDescActivity.this,"请填写作品简介",Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    HGToast.makeText(PublishDescActivity.this,"请填写图片说明",Toast.LENGTH_SHORT).show();
                                    break;
                                case 2:
                                    HGToast.makeText(PublishDescActivity.this,"请填写段落内容",Toast.LENGTH_SHORT).show();
                                    break;

                            }
                        }else {
                            Intent intent = new Intent();
                            // Length is counted in Java chars, so a 10-character Chinese caption
                            // passes and an 11-character one is rejected here with a toast.
                            if(tag == 1 && descEt.getText().toString().length() > 10){
                                HGToast.makeText(PublishDescActivity.this,"图片说明长度10个字以内",Toast.LENGTH_SHORT).show();
                            }else {
                                // Only valid text reaches this branch; the activity finishes right
                                // after setting the result, so the caller sees it at once.
                                intent.putExtra("desc",descEt.getText().toString());
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }
                        break;
                }
                // Returning true for every item marks the click as consumed, including items this
                // switch ignores.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm,menu);
        return true;
    }
}
