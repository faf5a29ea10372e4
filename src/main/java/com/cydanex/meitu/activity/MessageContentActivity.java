/*
 * Shows either the system-notification list or the announcement list in one frame, chosen by a tag
 * that show passes along with the screen title. For announcements it also wires a clear button,
 * which asks for confirmation and then tells the announcement fragment to mark everything read.
 * The fragment chosen in initView is the same object the dialog callback later uses, so the page
 * and the clear action act on one instance.
 */
package com.cydanex.meitu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.fragment.NoticeFragment;
import com.cydanex.meitu.fragment.NotificationFragment;
import com.cydanex.meitu.util.PublicTools;

/**
 * 系统通知、公告 界面
 */

public class MessageContentActivity extends BaseActivity {
    /**
     * These are the keys of the two intent extras written by show and read in initView.
     */
    private static final String fragmentTitle="TITLE";//标题名称参数
    private static final String fragmentTag="FRAGMENT";//对应fragment名称参数
    public static final String tagSystem="TAGSYSTEM";//对应系统通知fragment的tag
    public static final String tagNotice="TAGNOTICE";//对应系统公告fragment的tag


    FrameLayout framelayout;
    ImageView noticeClear;//清除按钮（系统通知不能清除）

    private String title;

    /**
     * Returns without starting anything when context is null. Title and fragment may be null;
     * initView then sets a null title and falls through to the announcement page.
     */
    public static void show(Context context,String title,String fragment){
        if(context==null) return;
        Intent intent=new Intent(context,MessageContentActivity.class);
        intent.putExtra(fragmentTitle,title);
        intent.putExtra(fragmentTag,fragment);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);
        initView();
    }
    private void initView(){
        framelayout=findViewById(R.id.framelayout);
        noticeClear=findViewById(R.id.notice_clear);
        View dividerView=findViewById(R.id.system_divider);
        // A notification fragment is built on every call, but it is attached only when the system
        // page is requested and the frame holds nothing restored.
        NotificationFragment notificationFragment=new NotificationFragment();
        // After recreation the restored page is kept, and no second one is added on top of it.
        Fragment restored=getSupportFragmentManager().findFragmentById(R.id.framelayout);
        NoticeFragment noticeFragment=restored instanceof NoticeFragment?(NoticeFragment)restored:new NoticeFragment();
        Intent intent=getIntent();
        if(intent!=null){
            setTitle(intent.getStringExtra(fragmentTitle));
            String tag=intent.getStringExtra(fragmentTag);
            // tagSystem.equals(tag) is false for null or any other value, so every tag except
            // tagSystem, including tagNotice, opens the announcement page.
            if(tagSystem.equals(tag)){//系统通知界面
                noticeClear.setVisibility(View.GONE);//清除按钮隐藏
                if(restored==null) getSupportFragmentManager().beginTransaction().add(R.id.framelayout,notificationFragment).commit();
            }else {//系统公告
                if(restored==null) getSupportFragmentManager().beginTransaction().add(R.id.framelayout,noticeFragment).commit();
                dividerView.setVisibility(View.GONE);//顶部灰色分割线隐藏
            }
        }
        // The listener is set on both pages, but the button is hidden on the system page.
        noticeClear.setOnClickListener(v -> {
            final Dialog dialog=new Dialog(MessageContentActivity.this,R.style.MyDialogTheme);
            dialog.show();
            View dialogView= LayoutInflater.from(MessageContentActivity.this).inflate(R.layout.dialog_resume_hidden, null);
            TextView msgTv = dialogView.findViewById(R.id.tv_desc);//内容
            TextView title = dialogView.findViewById(R.id.tv_title);//标题
            Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);//取消按钮
            Button enterBtn = dialogView.findViewById(R.id.btn_confirm);//确定按钮
            title.setVisibility(View.GONE);
            // The dialog title is hidden, so the message gets a 40dp top margin in its place,
            // converted to pixels; the cast requires the message view to sit in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msgTv.getLayoutParams();
            layoutParams.topMargin = PublicTools.dip2px(MessageContentActivity.this,40f);
            msgTv.setLayoutParams(layoutParams);
            msgTv.setText("确定要清除未读的公告吗？");
            enterBtn.setTextColor(getResources().getColor(R.color.orangefd));
            cancelBtn.setOnClickListener(v1 -> dialog.dismiss());
            enterBtn.setOnClickListener(v12 -> {
                // readAll acts on the notice fragment chosen above, which is the instance shown
                // on the notice page (the restored one after recreation).
                noticeFragment.readAll();
                dialog.dismiss();
            });
            dialog.setContentView(dialogView);
        });

    }
}
