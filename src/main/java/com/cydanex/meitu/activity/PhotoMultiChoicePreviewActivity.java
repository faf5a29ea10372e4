/*
 * Pages through the photo list shared in DataHolder, starting at the tapped position, with a
 * checkbox showing whether the current photo is selected. Each path back writes the list into
 * DataHolder and puts the count under "selectedCount" with RESULT_OK, and the grid picker reads
 * both. Ticking the box within the cap selects the photo and returns at once. Unticking lowers the
 * count and stays on the screen. Confirm selects the current photo if it is not selected and the
 * cap allows, then returns. MyPageChangeListener keeps position, the title and the checkbox in
 * step with the visible page.
 */
package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cydanex.meitu.R;
import com.cydanex.meitu.adpater.PhotoMultiChoicePreViewAdapter;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.base.DataHolder;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.view.MyViewPager;

import java.util.ArrayList;

public class PhotoMultiChoicePreviewActivity extends BaseActivity {
    MyViewPager photoVp;
    AppCompatCheckBox cb;
    ArrayList<PhotoBean> photoList;
    /**
     * Index of the visible page; confirm and the checkbox both act on this entry.
     */
    int position;
    int selectedCount;
    int maxNum;
    public static void show(Activity activity, int position, int selectedCount, int maxNum, int requestCode) {
        Intent intent = new Intent(activity, PhotoMultiChoicePreviewActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("selectedCount", selectedCount);
        intent.putExtra("maxNum", maxNum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photomultichoicepreview);
        setTitle("");
        Intent intent = getIntent();
        // photoList is set only when DataHolder holds data, and initViews reads it right after.
        if(DataHolder.hasPhotoData()) {
            photoList = DataHolder.getPhotoData();
        }
        position = intent.getIntExtra("position", 0);
        selectedCount = intent.getIntExtra("selectedCount", 0);
        maxNum = intent.getIntExtra("maxNum", 0);
        initViews();
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_confirm:
                        // Confirm marks the visible photo selected, adds one to the count when it was
                        // not yet selected and the cap allows, and returns it together with the list.
                        if (!photoList.get(position).isSelected() && selectedCount < maxNum) {
                            photoList.get(position).setSelected(true);
                            selectedCount += 1;
                        }
                        Intent intent = new Intent();
                        DataHolder.setPhotoData(photoList);
                        intent.putExtra("selectedCount", selectedCount);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
                return true;
            }
        });
    }

    protected void initViews() {
        photoVp = findViewById(R.id.vp_photo);
        cb = findViewById(R.id.cb);
        // The title counts from one, e.g. position 2 in a list of 20 shows "3/20".
        setTitle((position + 1) + "/" + photoList.size());
        photoVp.setAdapter(new PhotoMultiChoicePreViewAdapter(this, photoList));
        photoVp.addOnPageChangeListener(new MyPageChangeListener());
        photoVp.setCurrentItem(position);
        // The starting state is set before the listener is attached, so it does not change the
        // count.
        cb.setChecked(photoList.get(position).isSelected());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed lets only user taps through; setChecked calls from onPageSelected are
                // ignored, so paging does not change selectedCount.
                if(buttonView.isPressed()) {
                    if (selectedCount >= maxNum && cb.isChecked()) {
                        HGToast.makeText(PhotoMultiChoicePreviewActivity.this, "最多选择" + maxNum + "张照片", Toast.LENGTH_SHORT).show();
                        cb.setChecked(false);
                        photoList.get(position).setSelected(false);
                    } else if (cb.isChecked()) {
                        photoList.get(position).setSelected(true);
                        selectedCount += 1;
                        Intent intent = new Intent();
                        DataHolder.setPhotoData(photoList);
                        intent.putExtra("selectedCount", selectedCount);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        selectedCount -= 1;
                        photoList.get(position).setSelected(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The outer class name is needed because the parameter hides the position field.
            PhotoMultiChoicePreviewActivity.this.position = position;
            setTitle((position + 1) + "/" + photoList.size());
            // Syncs the checkbox with the newly shown photo; the isPressed check keeps this from
            // counting as a tap.
            cb.setChecked(photoList.get(position).isSelected());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
