/*
 * Lets the user write a review of one item. It reads the item id and image URLs from the launching
 * Intent's "id" and "images" extras and shows the images in a banner with a "current/total"
 * counter. It also keeps a live character count as the text changes. submitData checks the text
 * and posts it with the id to evaluate-note/send, and MyHandler handles the reply. On code 200 it
 * sets result 100 and finishes, which InviteCommentActivity uses to reload its lists.
 */
package com.cydanex.meitu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.lzj.gallery.library.views.BannerViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InviteCommentPublishActivity extends BaseActivity {
    TextView tv_author_image_num;
    TextView tv_count;
    BannerViewPager bannerViewPager;
    EditText edit_comment;
    /**
     * Replaced in initView by the "images" extra; bindData calls size() on it, so the launching
     * Intent must supply that extra.
     */
    ArrayList<String> imgs = new ArrayList<>();
    private String enid;
    private static final int SEND = 1003;
    MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_comment_publish);
        mHandler = new MyHandler(this);
        initView();
    }

    private void initView() {
        setTitle("邀请点评");
        findViewById(R.id.tv_publish).setOnClickListener(v -> {
            //提交点评
            submitData();
        });
        tv_author_image_num = findViewById(R.id.tv_author_image_num);
        tv_count = findViewById(R.id.tv_count);
        edit_comment = findViewById(R.id.edit_comment);
        bannerViewPager = findViewById(R.id.iv_author_image);
        Intent intent = getIntent();
        enid = intent.getStringExtra("id");
        imgs = intent.getStringArrayListExtra("images");
        MyLog.Log(GsonUtil.toJson(imgs));
        bindData();
        edit_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length and turns it red above 100 characters, the same limit
                // submitData enforces; e.g. 101 characters shows red "101" and blocks sending.
                if (s != null) {
                    try {
                        tv_count.setText(s.length()+"");
                        if (s.length()>100){
                            tv_count.setTextColor(getResources().getColor(R.color.invite_comment_color_red));
                        }else {
                            tv_count.setTextColor(getResources().getColor(R.color.nine));
                        }
                    } catch (Exception e) {
                        MyLog.d("addTextChangedListener", e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void bindData() {
        // The counter starts at "1/N" before any page change. The banner is set up only when there
        // are images and it holds none yet, so a second call does not add the images again.
        tv_author_image_num.setText("1/" + imgs.size());
        if (imgs.size() > 0&&bannerViewPager.getmList().size()==0) {
            bannerViewPager.initBanner(imgs, false)
                    .addPageMargin(0, 0)
                    .addRoundCorners(10)
                    .setScaleType(ImageView.ScaleType.CENTER)
                    .finishConfig()
                    .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                        @Override
                        public void onBannerClick(int position) {
                            new ArrayList<>();
                            // Opens the image viewer on the full image list at the tapped
                            // position.
                            ScanActivity.show(InviteCommentPublishActivity.this, imgs, position);
                        }
                    }).addPageChageListener(new BannerViewPager.OnPageChageListener() {
                @Override
                public void onPageChage(int position) {
                    // The banner reports a 0-based position, so +1 gives the 1-based counter, e.g.
                    // position 0 of 3 shows "1/3".
                    tv_author_image_num.setText((position + 1) + "/" + imgs.size());
                }
            });
        }
    }

    protected void submitData() {
        // The length check runs before the empty check, and the progress dialog is shown only
        // after both pass. It is hidden again on the SEND reply or on code -1.
        if (edit_comment.getText().length()>100){
           HGToast.makeText(this,"点评内容过长",Toast.LENGTH_SHORT).show();
           return;
        }
        if (TextUtils.isEmpty(edit_comment.getText())) {
            HGToast.makeText(this, "请输入点评内容", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("note", edit_comment.getText().toString());
        params.put("id", enid);
        new OKHttpUtils("evaluate-note/send", SEND, params).postRequest(mHandler);
    }

    private class MyHandler extends Handler {
        WeakReference<InviteCommentPublishActivity> mActivity;

        private MyHandler(InviteCommentPublishActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InviteCommentPublishActivity activity = mActivity.get();
            switch (msg.what) {
                case SEND://点评
                    hideProgressDialog();
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // A non-200 reply only hides the dialog, leaving the screen open with the text
                    // kept.
                    if (baseObject.getCode() == 200) {
                        HGToast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
                        // 100 is the result code InviteCommentActivity checks to reload its lists.
                        setResult(100);
                        finish();
                    }
                    break;
                case -1:
                    // msg.obj holds the error text for code -1; it is shown only if non-empty.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    hideProgressDialog();
                    break;
            }
        }
    }
}
