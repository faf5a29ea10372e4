/*
 * Lets the user edit subscribed tags. One group shows subscribed tags marked x, the other shows
 * the remaining tags marked +, and tapping a tag moves it to the other group. The presenter loads
 * both lists into a SubscribeTag, which serves as the single model. addTag and deleteTag update
 * its two lists and add a new chip to the target group, while the click handler removes the tapped
 * chip. The confirm menu item sends the subscribed list through the presenter, and a successful
 * save closes the screen.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.contract.IMySubscribePresenter;
import com.cydanex.meitu.contract.IMySubscribeView;
import com.cydanex.meitu.model.SubscribeTag;
import com.cydanex.meitu.presenter.MySubscribePresenter;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 我的订阅
 */

public class MySubscribeActivity extends BaseActivity implements IMySubscribeView {
    MyViewGroup uTagsGroup;
    MyViewGroup unTagsGroup;

    /**
     * The presenter is created with the activity as its view, so results come back through
     * loadSuccess and saveSuccess.
     */
    private IMySubscribePresenter presenter = new MySubscribePresenter(this);
    SubscribeTag subscribeTag;

    public static void show(Context context){
        Intent intent = new Intent(context,MySubscribeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubscribe);
        setTitle("我的订阅");
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item click is consumed, but only the confirm item triggers a save.
                if(item.getItemId() == R.id.action_confirm)
                    saveTags();
                return true;
            }
        });

        initViews();
        // The progress dialog stays up until loadSuccess hides it.
        showProgressDialog();
        presenter.loadSubscribeData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_personinfo_save, menu);
        return true;
    }

    //初始化标签布局
    protected void initViews(){
        uTagsGroup = findViewById(R.id.layout_uTags);
        // Both groups get identical spacing, given in dp and converted to pixels with
        // PublicTools.dip2px.
        uTagsGroup.PADDING_HOR = PublicTools.dip2px(this,15f);
        uTagsGroup.PADDING_VERTICAL = PublicTools.dip2px(this, 10f);
        uTagsGroup.TEXT_MARGIN = PublicTools.dip2px(this,10f);
        uTagsGroup.TEXT_MARGIN_VERTICAL = PublicTools.dip2px(this,18f);
        uTagsGroup.SIDE_MARGIN = PublicTools.dip2px(this,15f);

        unTagsGroup = findViewById(R.id.layout_unTags);
        unTagsGroup.PADDING_HOR = PublicTools.dip2px(this,15f);
        unTagsGroup.PADDING_VERTICAL = PublicTools.dip2px(this, 10f);
        unTagsGroup.TEXT_MARGIN = PublicTools.dip2px(this,10f);
        unTagsGroup.TEXT_MARGIN_VERTICAL = PublicTools.dip2px(this,18f);
        unTagsGroup.SIDE_MARGIN = PublicTools.dip2px(this,15f);
    }

    //保存标签
    protected void saveTags(){
        // At least one subscribed tag is required; with none, the user is prompted and nothing is
        // sent. Otherwise the list is serialised with Gson as a JSON array under the tags key.
        if(subscribeTag.getUtags().size() > 0){
            Map<String,String> body=new HashMap<>();
            body.put("tags",GsonUtil.toJson(subscribeTag.getUtags()));
            presenter.saveSubscribe(body);
        }else {
            HGToast.makeText(this,"请选择订阅标签",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadSuccess(@NotNull SubscribeTag subscribeTag) {
        hideProgressDialog();
        // The passed object is kept as the model, and later adds, deletes and saves change it
        // directly.
        this.subscribeTag = subscribeTag;
        // Each chip carries its tag text in setTag, so click handlers read the tag from the view
        // rather than from the loop variable.
        for(int i = 0;i < this.subscribeTag.getUtags().size();i++){
            String str = this.subscribeTag.getUtags().get(i);
            TextView tv = new TextView(this);
            tv.setTag(str);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(str + "  x");
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setBackgroundResource(R.drawable.tag_u_shape);
            tv.setTextColor(ContextCompat.getColor(this,R.color.publish_red_enable));
            // Tapping a subscribed chip moves its tag to the unsubscribed side: deleteTag updates
            // the model and adds a + chip, then this chip is removed.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除选择标签
                    String str = (String) v.getTag();
                    deleteTag(str);
                    uTagsGroup.removeView(v);
                }
            });
            uTagsGroup.addView(tv);
        }

        // Unsubscribed chips use the + mark, the selector background and black text, and tapping
        // one subscribes it through addTag.
        for(int i = 0;i < this.subscribeTag.getUnTags().size();i++){
            String str = this.subscribeTag.getUnTags().get(i);
            TextView tv = new TextView(this);
            tv.setTag(str);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText(str + "  +");
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(12);
            tv.setBackgroundResource(R.drawable.tag_bg_selector);
            tv.setTextColor(ContextCompat.getColor(this,R.color.black));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //增加选择标签
                    String str = (String) v.getTag();
                    addTag(str);
                    unTagsGroup.removeView(v);
                }
            });
            unTagsGroup.addView(tv);
        }
    }

    @Override
    public void saveSuccess() {
        HGToast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
        finish();
    }

    //删除标签
    protected void deleteTag(String tag){
        // List.remove drops only the first equal entry and add appends. The moved tag therefore
        // goes to the end of the other list, and its chip to the end of the other group.
        subscribeTag.getUtags().remove(tag);
        subscribeTag.getUnTags().add(tag);

        TextView tv = new TextView(this);
        tv.setTag(tag);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(tag + "  +");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setBackgroundResource(R.drawable.tag_bg_selector);
        tv.setTextColor(ContextCompat.getColor(this,R.color.black));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //增加选择标签
                String str = (String) v.getTag();
                addTag(str);
                unTagsGroup.removeView(v);
            }
        });
        unTagsGroup.addView(tv);
    }

    //添加标签
    protected void addTag(String tag){
        // Works like deleteTag in reverse: the tag moves from the unsubscribed list to the end of
        // the subscribed list, and a new x chip with the same click behaviour is appended.
        subscribeTag.getUtags().add(tag);
        subscribeTag.getUnTags().remove(tag);

        TextView tv = new TextView(this);
        tv.setTag(tag);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(tag + "  x");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setBackgroundResource(R.drawable.tag_u_shape);
        tv.setTextColor(ContextCompat.getColor(this,R.color.publish_red_enable));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除选择标签
                String str = (String) v.getTag();
                deleteTag(str);
                uTagsGroup.removeView(v);
            }
        });
        uTagsGroup.addView(tv);
    }
}
