/*
 * Collects feedback text and an optional contact, posts them with device and version details to
 * "freedback/add", and offers dial and QQ chat shortcuts. onCreate binds the views and installs
 * the toolbar listener, and the submit item that onCreateOptionsMenu inflates triggers submitIdea.
 * Replies go through MyHandler: a -1 reply shows its message, while success shows a thank-you
 * toast and closes the screen.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.PublicTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class IdeaBackActivity extends BaseActivity {
     TextView reportTv;
     TextView serviceTv;
     TextView qqTv,qq2Tv,qq3Tv;
     EditText descEt,contactEt;
      /**
       * Created in onCreate before any listener can submit.
       */
      MyHandler mHandler;

     /**
      * Request tag; MyHandler treats a message whose what equals it as the success reply.
      */
     private static final int IDEABACKTAG = 1000;

    public static void show(Context context){
        Intent intent = new Intent(context,IdeaBackActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideaback);
        setTitle("意见反馈");
        mHandler = new MyHandler(this);
        descEt = findViewById(R.id.et_desc);
        contactEt = findViewById(R.id.et_contact);
        reportTv = findViewById(R.id.tv_report_phone);
        serviceTv = findViewById(R.id.tv_service_phone);
        qqTv = findViewById(R.id.tv_qq);
        qq2Tv = findViewById(R.id.tv_qq2);
        qq3Tv = findViewById(R.id.tv_qq3);

        // mToolbar comes from BaseActivity; the listener returns true for every item, so it
        // consumes all toolbar menu clicks, not just submit.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_submit) {
                    submitIdea();
                }
                return true;
            }
        });
        reportTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:0000-0000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        serviceTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:10000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        qqTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // startActivity throws when no installed app handles the mqqwpa scheme; the catch
                // turns that into a toast asking the user to check QQ.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001")));
                } catch (Exception e) {
                    HGToast.makeText(IdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
        qq2Tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000002")));
                } catch (Exception e) {
                    HGToast.makeText(IdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
        qq3Tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000003")));
                } catch (Exception e) {
                    HGToast.makeText(IdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void submitIdea(){
        // An empty description blocks sending with a toast, but text of only spaces still passes
        // this check.
        if(!TextUtils.isEmpty(descEt.getText())) {
            Map<String, String> params = new HashMap<>();
            params.put("note", descEt.getText().toString());
            // The contact field is sent only when filled in; otherwise the key is left out of the
            // request.
            if(!TextUtils.isEmpty(contactEt.getText())) {
                params.put("contact", contactEt.getText().toString());
            }
            // Manufacturer and model are joined by the literal "型号", so manufacturer "M" and model
            // "X1" give "M型号X1".
            params.put("device_type",Build.MANUFACTURER+"型号"+Build.MODEL);
            // Android OS release, kept apart from the app's own version on the next line.
            params.put("version",Build.VERSION.RELEASE);
            params.put("appversion",PublicTools.getAppVersion(this));
            // The reply arrives in mHandler tagged IDEABACKTAG.
            new OKHttpUtils("freedback/add", IDEABACKTAG,params).postRequest(mHandler);
        }else{
            HGToast.makeText(this,"请填写反馈内容",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it reaches the activity only through mActivity and drops replies once the activity
     * is gone.
     */
    private static class MyHandler extends Handler {
        WeakReference<IdeaBackActivity> mActivity;

        private MyHandler( IdeaBackActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IdeaBackActivity activity = mActivity.get();
            if (activity == null) return;
            switch (msg.what) {
                case -1:
                    // An error reply carries its text in obj; a null or empty text shows no toast.
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case IDEABACKTAG:
                    HGToast.makeText(activity,"谢谢您的反馈~小编会快马加鞭给您解决！",Toast.LENGTH_SHORT).show();
                    // Closes without setting a result, because show() starts this screen with
                    // plain startActivity.
                    activity.finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding action_submit, the item the toolbar listener checks for.
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }
}
