/*
 * Shows a tag picker that lets the user choose at most three tags from a given list or create
 * their own, and returns the chosen tags as JSON to the caller. The two show methods pass the
 * selected and full tag lists as JSON extras, and onCreate splits the full list into selected and
 * unselected lists. The selectedTags and unselectedTags lists and the two chip groups are kept in
 * step by addTag and deleteTag: each moves a tag between the lists and rebuilds only the chips it
 * touches. A "create tag" chip is kept as the last child of uTagsGroup whenever fewer than three
 * tags are selected, and addTag depends on that position.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.util.DialogUtils;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.PublicTools;
import com.cydanex.meitu.view.MyViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PublishTagActivity extends BaseActivity{
    /**
     * Intent extra keys; both hold JSON string arrays, and SELECTED may instead hold an empty
     * string.
     */
    private static final String SELECTED="selected";
    private static final String ALLTAGS="allTags";
    List<String> selectedTags;
    List<String> allTags;
    List<String> unselectedTags;

    MyViewGroup uTagsGroup;
    MyViewGroup unTagsGroup;

    Dialog createTagDialog;

    public static void show(Activity mContext,List<String>selected,List<String>allTags,
                            int resultCode){
        Intent intent = new Intent(mContext,PublishTagActivity.class);
        // An empty string stands for "nothing selected"; onCreate tests for it with
        // TextUtils.isEmpty before trying to parse any JSON.
        if(selected!=null&&selected.size()>0){
            intent.putExtra(SELECTED,GsonUtil.toJson(selected));
        }else {
            intent.putExtra(SELECTED,"");
        }
        intent.putExtra(ALLTAGS,GsonUtil.toJson(allTags));
        mContext.startActivityForResult(intent,resultCode);
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void show(Fragment mFragment,List<String>selected,List<String>allTags,
                            int resultCode){
        Intent intent = new Intent(mFragment.getActivity(),PublishTagActivity.class);
        if(selected!=null&&selected.size()>0){
            intent.putExtra(SELECTED,GsonUtil.toJson(selected));
        }else {
            intent.putExtra(SELECTED,"");
        }
        intent.putExtra(ALLTAGS,GsonUtil.toJson(allTags));
        mFragment.startActivityForResult(intent,resultCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishtag);
        setTitle("");

        // Filled here from the extras and then changed only through addTag and deleteTag.
        unselectedTags = new ArrayList<>();

        Intent oldIntent = getIntent();
        allTags = GsonUtil.fromJson(oldIntent.getStringExtra(ALLTAGS),
                new TypeToken<ArrayList<String>>(){}.getType());
        if(TextUtils.isEmpty(oldIntent.getStringExtra(SELECTED))){
            selectedTags = new ArrayList<>();
            unselectedTags.addAll(allTags);
        }else {
            selectedTags = GsonUtil.fromJson(oldIntent.getStringExtra(SELECTED),
                    new TypeToken<ArrayList<String>>(){}.getType());
            // Unselected tags are the full list minus the selected ones, in the full list's order.
            // For example, all = [a, b, c, d] and selected = [c] gives unselected = [a, b, d].
            for (String tag:allTags){
                if(!selectedTags.contains(tag))
                    unselectedTags.add(tag);
            }
        }

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id =item.getItemId();
                // Confirm returns the selected tags as JSON under "selected", the same key the
                // show methods use. With no tags selected it only shows a toast and the screen
                // stays open.
                if(id==R.id.action_confirm){
                    if(selectedTags.size()>0){
                        Intent data = new Intent();
                        data.putExtra("selected",GsonUtil.toJson(selectedTags));
                        setResult(Activity.RESULT_OK,data);
                        finish();
                    }else {
                        HGToast.makeText(PublishTagActivity.this,"请选择标签",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // initViews must run before setTags so that both groups already have their spacing values
        // when the chips are added.
        initViews();
        setTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_personinfo_save,menu);
        return true;
    }

    /**
     * 设置view
     */
    protected void initViews(){
        // Spacing is given in dp and turned into pixels for this screen. The selected group and
        // the unselected group get identical values.
        uTagsGroup = findViewById(R.id.layout_uTags);
        uTagsGroup.PADDING_HOR = PublicTools.dip2px(this,15);
        uTagsGroup.PADDING_VERTICAL = PublicTools.dip2px(this,10);
        uTagsGroup.TEXT_MARGIN = PublicTools.dip2px(this,10);
        uTagsGroup.TEXT_MARGIN_VERTICAL = PublicTools.dip2px(this,18);
        uTagsGroup.SIDE_MARGIN = PublicTools.dip2px(this,15);

        unTagsGroup =  findViewById(R.id.layout_unTags);
        unTagsGroup.PADDING_HOR = PublicTools.dip2px(this,15);
        unTagsGroup.PADDING_VERTICAL = PublicTools.dip2px(this,10);
        unTagsGroup.TEXT_MARGIN = PublicTools.dip2px(this,10);
        unTagsGroup.TEXT_MARGIN_VERTICAL = PublicTools.dip2px(this,18);
        unTagsGroup.SIDE_MARGIN = PublicTools.dip2px(this,15);
    }

    /**
     * 设置显示标签
     */
    protected void setTags(){
        // Each selected chip keeps its tag text as the view tag, so the click handler can read the
        // tag back without parsing the "  x" suffix. A click moves the tag back to the unselected
        // list and then removes this chip.
        if(selectedTags.size()>0){
            for(int i=0;i<selectedTags.size();i++){
                String tag=selectedTags.get(i);
                TextView textViewItem = new TextView(this);
                textViewItem.setTag(tag);
                ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                textViewItem.setLayoutParams(itemParam);
                textViewItem.setText(tag+"  x");
                textViewItem.setGravity(Gravity.CENTER);
                textViewItem.setTextSize(12);
                textViewItem.setBackgroundResource(R.drawable.tag_u_shape);
                textViewItem.setTextColor(ContextCompat.getColor(this,R.color.publish_red_enable));
                textViewItem.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        deleteTag(tag);
                        uTagsGroup.removeView(v);
                    }
                });
                uTagsGroup.addView(textViewItem);
            }
        }
        // The create chip is added after every selected chip, so it is the last child of
        // uTagsGroup; addTag removes it by that position. With three selected tags it is left out
        // entirely.
        if(selectedTags.size()<3){
            TextView textViewItem = new TextView(this);
            ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewItem.setLayoutParams(itemParam);
            textViewItem.setText("创建标签  +");
            textViewItem.setGravity(Gravity.CENTER);
            textViewItem.setTextSize(12);
            textViewItem.setBackgroundResource(R.drawable.tag_create_shape);
            textViewItem.setTextColor(ContextCompat.getColor(this,R.color.white));
            textViewItem.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(createTagDialog==null)
                        createTagDialog();
                    else
                        createTagDialog.show();
                }
            });
            uTagsGroup.addView(textViewItem);
        }

        // Unselected chips go into the other group. A click removes the chip only if addTag
        // accepted the tag, so with three tags already chosen the chip stays where it is.
        for(int i=0;i<unselectedTags.size();i++){
            String tag=unselectedTags.get(i);
            TextView textViewItem = new TextView(this);
            textViewItem.setTag(tag);
            ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewItem.setLayoutParams(itemParam);
            textViewItem.setText(tag+"  +");
            textViewItem.setGravity(Gravity.CENTER);
            textViewItem.setTextSize(12);
            textViewItem.setBackgroundResource(R.drawable.tag_bg_selector);
            textViewItem.setTextColor(ContextCompat.getColor(this,R.color.black));
            textViewItem.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    if(addTag(tag))
                        unTagsGroup.removeView(v);
                }
            });
            unTagsGroup.addView(textViewItem);
        }
    }

    /**
     * 删除已选择标签
     */
    protected void deleteTag(String tag){
        unselectedTags.add(tag);
        selectedTags.remove(tag);
        TextView textViewItem = new TextView(this);
        textViewItem.setTag(tag);
        ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewItem.setLayoutParams(itemParam);
        textViewItem.setText(tag+"  +");
        textViewItem.setGravity(Gravity.CENTER);
        textViewItem.setTextSize(12);
        textViewItem.setBackgroundResource(R.drawable.tag_bg_selector);
        textViewItem.setTextColor(ContextCompat.getColor(this,R.color.black));
        textViewItem.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                if(addTag(tag))
                    unTagsGroup.removeView(v);
            }
        });
        unTagsGroup.addView(textViewItem);

        // A size of 2 after the removal means three were selected before, so no create chip was
        // showing; one is appended to bring it back. With 1 or 0 left, the create chip already
        // exists at the end, because the removed chip was never after it.
        if(selectedTags.size()==2){
            TextView textViewItem1 = new TextView(this);
            ViewGroup.LayoutParams itemParam1 = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewItem1.setLayoutParams(itemParam1);
            textViewItem1.setText("创建标签  +");
            textViewItem1.setGravity(Gravity.CENTER);
            textViewItem1.setTextSize(12);
            textViewItem1.setBackgroundResource(R.drawable.tag_create_shape);
            textViewItem1.setTextColor(ContextCompat.getColor(this,R.color.white));
            textViewItem1.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(createTagDialog==null)
                        createTagDialog();
                    else
                        createTagDialog.show();
                }
            });
            uTagsGroup.addView(textViewItem1);
        }
    }

    /**
     * 添加已选择标签，最多三个
     */
    protected boolean addTag(String tag){
        // Returns whether the tag was accepted. At three selected tags nothing changes and false
        // is returned, so callers keep their unselected chip.
        if(selectedTags.size()>=3){
            HGToast.makeText(PublishTagActivity.this,"您最多只能选择三个标签",
                    Toast.LENGTH_SHORT).show();
            return false;
        }else {
            // Fewer than three are selected here, so the last child is the create chip; it is
            // removed so the new chip can be appended before it. For example, [a, b, create]
            // becomes [a, b, c], and the create chip is not added back because the count is now 3.
            uTagsGroup.removeViewAt(uTagsGroup.getChildCount()-1);
            selectedTags.add(tag);
            // Tags typed in the dialog may not be in the unselected list, hence the check.
            // Removing the tag's chip from unTagsGroup is left to the caller.
            if(unselectedTags.contains(tag))
                unselectedTags.remove(tag);

            TextView textViewItem = new TextView(this);
            textViewItem.setTag(tag);
            ViewGroup.LayoutParams itemParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            textViewItem.setLayoutParams(itemParam);
            textViewItem.setText(tag+"  x");
            textViewItem.setGravity(Gravity.CENTER);
            textViewItem.setTextSize(12);
            textViewItem.setBackgroundResource(R.drawable.tag_u_shape);
            textViewItem.setTextColor(ContextCompat.getColor(this,R.color.publish_red_enable));
            textViewItem.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    deleteTag(tag);
                    uTagsGroup.removeView(v);
                }
            });
            uTagsGroup.addView(textViewItem);

            // The create chip is appended again after the new chip, so it stays last while room
            // remains.
            if(selectedTags.size()<3){
                TextView textViewItem1 = new TextView(this);
                ViewGroup.LayoutParams itemParam1 = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewItem1.setLayoutParams(itemParam1);
                textViewItem1.setText("创建标签  +");
                textViewItem1.setGravity(Gravity.CENTER);
                textViewItem1.setTextSize(12);
                textViewItem1.setBackgroundResource(R.drawable.tag_create_shape);
                textViewItem1.setTextColor(ContextCompat.getColor(this,R.color.white));
                textViewItem1.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(createTagDialog==null)
                            createTagDialog();
                        else
                            createTagDialog.show();
                    }
                });
                uTagsGroup.addView(textViewItem1);
            }
            return true;
        }
    }

    /**
     * 创建自定义标签dialog
     */
    protected void createTagDialog(){
        // Builds the dialog once and stores it in createTagDialog; later create-chip clicks only
        // call show() on the stored dialog. The cancel and confirm listeners refer to that field,
        // so they need it to be set.
        View view = View.inflate(this,R.layout.dialog_createtag,null);
        final EditText tagEt = view.findViewById(R.id.et_tag);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        Button confirmBtn = view.findViewById(R.id.btn_confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTagDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only completely empty input is rejected; text made of spaces passes this check.
                if(TextUtils.isEmpty(tagEt.getText())){
                    HGToast.makeText(PublishTagActivity.this,"请输入标签",
                            Toast.LENGTH_SHORT).show();
                }else {
                    // At the limit the toast shows and the dialog still closes with its text
                    // cleared. A tag already chosen is left as it is, and one already listed
                    // loses its unselected chip.
                    String tag = tagEt.getText().toString();
                    if(!selectedTags.contains(tag)&&addTag(tag))
                        unTagsGroup.removeView(unTagsGroup.findViewWithTag(tag));
                    tagEt.setText("");
                    createTagDialog.dismiss();
                }
            }
        });
        // Stores the dialog in the field that the button listeners and onDestroy use.
        createTagDialog = DialogUtils.getInstance(this).customDialog(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it was ever created, and drops the reference.
        if(createTagDialog!=null){
            createTagDialog.dismiss();
            createTagDialog = null;
        }
    }
}
