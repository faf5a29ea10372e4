/*
 * Collects feedback about publishing problems and posts it to the server, with contact shortcuts
 * beside the form. The user picks a problem category in the radio group and may add detail text.
 * Tapping the toolbar submit item calls submit, which builds a parameter map and posts it to
 * "freedback/add" through OKHttpUtils, passing mHandler. MyHandler then reacts to the message:
 * what equal to IDEABACKTAG shows thanks and closes the screen, and -1 shows the message text in
 * obj. The phone rows open the dialer, and the chat rows open a chat URI.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class PublishIdeaBackActivity extends BaseActivity{
    /**
     * Request tag passed to OKHttpUtils and matched in MyHandler.handleMessage to recognise the
     * reply to this feedback post.
     */
    private static final int IDEABACKTAG = 1000;
    RadioGroup questionRG;
    EditText descEt;
    TextView reportTv;
    TextView serviceTv;
    TextView qqTv,qq2Tv,qq3Tv;
    Handler mHandler;

    public static void show(Context context){
        Intent intent = new Intent(context,PublishIdeaBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_ideaback);
        setTitle("发布遇到问题");
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_submit:
                        submit();
                        break;
                }
                return true;
            }
        });
        // The handler must exist before any submit, because submit passes mHandler to the request.
        mHandler = new MyHandler(this);
        initViews();
        addListener();
    }

    protected void initViews(){
        questionRG = findViewById(R.id.rg_question);
        descEt = findViewById(R.id.et_desc);
        reportTv = findViewById(R.id.tv_report_phone);
        serviceTv = findViewById(R.id.tv_service_phone);
        qqTv = findViewById(R.id.tv_qq);
        qq2Tv = findViewById(R.id.tv_qq2);
        qq3Tv = findViewById(R.id.tv_qq3);
    }

    protected void addListener(){
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "0000-0000000");
                intent.setData(data);
                PublishIdeaBackActivity.this.startActivity(intent);
            }
        });
        serviceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "00000000000");
                intent.setData(data);
                PublishIdeaBackActivity.this.startActivity(intent);
            }
        });
        qqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no installed app handles the mqqwpa scheme, and the
                // catch turns that into a toast asking the user to install or update the chat app.
                try {
                    PublishIdeaBackActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "100000001")));
                }catch (Exception e){
                    HGToast.makeText(PublishIdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
        qq2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PublishIdeaBackActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "100000002")));
                }catch (Exception e){
                    HGToast.makeText(PublishIdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
        qq3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PublishIdeaBackActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "100000003")));
                }catch (Exception e){
                    HGToast.makeText(PublishIdeaBackActivity.this,"请检查手机QQ是否安装并且为最新版本",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void submit(){
        // The category text is the label of the currently checked radio button, read straight from
        // that button.
        String question = ((RadioButton)findViewById(questionRG.getCheckedRadioButtonId())).getText().toString();
        Map<String,String> params = new HashMap<>();
        // The note is the category alone when the detail is empty, or the two joined by a comma;
        // e.g. category "X" and detail "Y" give "X,Y".
        String note = TextUtils.isEmpty(descEt.getText().toString())?question:question + "," + descEt.getText().toString();
        params.put("note",note);
        // device_type is the manufacturer, then the literal 型号, then the model, with no spaces
        // between them.
        params.put("device_type",Build.MANUFACTURER + "型号" + Build.MODEL);
        // version carries the Android release name string, not the numeric SDK level.
        params.put("version",Build.VERSION.RELEASE);
        params.put("appversion",PublicTools.getAppVersion(this));
        // The request reports back only through mHandler, so the screen stays open until
        // handleMessage finishes it.
        new OKHttpUtils("freedback/add",IDEABACKTAG,params).postRequest(mHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit,menu);
        return true;
    }

    /**
     * Static, with only a weak reference to the activity, so a pending network reply does not keep
     * a closed screen in memory; if the activity is already gone, the reply is dropped.
     */
    private static class MyHandler extends Handler{

        WeakReference<PublishIdeaBackActivity> mActivity;

        private MyHandler(PublishIdeaBackActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishIdeaBackActivity activity = mActivity.get();
            if (activity == null) return;
            switch (msg.what){
                // On success, the thanks toast is shown and the form closes.
                case IDEABACKTAG:
                    HGToast.makeText(activity,"谢谢您的反馈~小编会快马加鞭给您解决！",Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case -1:
                    // On failure, a toast appears only when obj holds non-empty text, and the form
                    // stays open so the user can resubmit.
                    if(!TextUtils.isEmpty((String)msg.obj))
                        HGToast.makeText(activity,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
