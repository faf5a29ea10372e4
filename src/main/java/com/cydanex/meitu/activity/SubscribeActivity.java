/*
 * Lets the user choose subscription tags. onCreate shows a progress dialog and asks the presenter
 * to load tags, and loadSuccess adds one toggleable TextView per tag to the custom group. Each
 * toggle adds or removes that tag's text in selectedTags. saveTags sends the list as JSON once at
 * least one tag is chosen. saveSuccess marks the session as subscribed, stores it, and opens the
 * main screen; skip opens the main screen without saving.
 */
package com.cydanex.meitu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.contract.IMySubscribePresenter;
import com.cydanex.meitu.contract.IMySubscribeView;
import com.cydanex.meitu.model.SubscribeTag;
import com.cydanex.meitu.presenter.MySubscribePresenter;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.cydanex.meitu.view.MyViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Description:订阅标签
 */
public class SubscribeActivity extends BaseActivity implements IMySubscribeView {

    MyViewGroup viewGroup;

    SubscribeTag subscribeTag;

    /**
     * Holds the plain tag texts in click order, without the "  +" or "  √" suffix shown on screen.
     */
    List<String> selectedTags = new ArrayList<>();

    TextView skipTv;

    Button subscribeBtn;

    /**
     * Built with this activity at field initialization. The presenter reports back through
     * loadSuccess and saveSuccess.
     */
    private IMySubscribePresenter presenter = new MySubscribePresenter(this);

    public static void show(Context context) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        initViews();
        addListener();
        showProgressDialog();
        presenter.loadSubscribeData();
    }

    protected void initViews() {
        skipTv = findViewById(R.id.tv_skip);
        subscribeBtn = findViewById(R.id.btn_subscribe);
        viewGroup = findViewById(R.id.layout_group);
        // Spacing values are converted from dp to pixels before any tag views are added to the
        // group.
        viewGroup.PADDING_HOR = PublicTools.dip2px(this, 15);
        viewGroup.PADDING_VERTICAL = PublicTools.dip2px(this, 10);
        viewGroup.TEXT_MARGIN = PublicTools.dip2px(this, 10);
        viewGroup.TEXT_MARGIN_VERTICAL = PublicTools.dip2px(this, 18);
        viewGroup.SIDE_MARGIN = PublicTools.dip2px(this,15);

        subscribeBtn.setEnabled(true);
    }

    protected void addListener() {

        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.show(SubscribeActivity.this);
                finish();
            }
        });

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTags();
            }
        });
    }

    protected void saveTags() {
        // With no tag chosen, nothing is sent and a toast asks the user to choose one.
        if (selectedTags.size()>0) {
            Map<String, String> param = new HashMap<>();
            // For example, choosing two tags a and b sends tags as the JSON array ["a","b"].
            param.put("tags", GsonUtil.toJson(selectedTags));
            presenter.saveSubscribe(param);
        }else {
            HGToast.makeText(this,"请选择订阅标签",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadSuccess(@NotNull SubscribeTag subscribe) {
        // The progress dialog shown in onCreate is hidden here, once the data has arrived.
        hideProgressDialog();
        subscribeTag = subscribe;
        for (int i = 0; i < subscribeTag.getTags().size(); i++) {
            String text = subscribeTag.getTags().get(i);
            TextView textView = new TextView(this);
            // The index is stored as the view's tag, so the click handler can look up the plain
            // text even though the displayed text carries a suffix.
            textView.setTag(i);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(text+"  +");
            // 将字体设置成水平+垂直居中
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            textView.setBackgroundResource(R.drawable.tag_bg_selector);
            textView.setTextColor(ContextCompat.getColor(this,R.color.black));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = subscribeTag.getTags().get((Integer) v.getTag());
                        // Selection state is kept on the view itself. The first click selects and
                        // appends the text, and a second click deselects and removes it.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            TextView textView = (TextView)v;
                            textView.setTextColor(ContextCompat.getColor(SubscribeActivity.this,R.color.black));
                            textView.setText(text + "  +");
                            // remove(Object) drops the first equal entry, so two tags with the
                            // same text would share one list entry.
                            selectedTags.remove(text);
                        } else {
                            v.setSelected(true);
                            TextView textView = (TextView)v;
                            textView.setTextColor(ContextCompat.getColor(SubscribeActivity.this,R.color.white));
                            textView.setText(text + "  √");
                            selectedTags.add(text);
                        }
                    }
                });
            viewGroup.addView(textView);
        }
    }

    @Override
    public void saveSuccess() {
        // Sets the subscribed flag to 1 on the shared session, then writes the whole session as
        // JSON under the "session" preference key, so later reads of the stored session see the
        // flag.
        ApplicationConst.session.setSubscribe(1);
        SharedPreferencesHelper.getInstance(this).putStringValue("session", GsonUtil.toJson(ApplicationConst.session));
        MainActivity.show(SubscribeActivity.this);
        finish();
    }

}
