package com.cydanex.meitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseActivity;
import com.cydanex.meitu.model.PublishProduct;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable image pager that opens at the given position. A tap closes it.
 */
public class ScanActivity extends BaseActivity {
    private static final String IMAGES = "images";
    private static final String POSITION = "position";
    ArrayList<String> images;
    TextView numTv;

    /**
     * images holds either image URLs or a work's PublishProduct items, whose image URL is imgeFile.
     */
    public static void show(Context context, List<?> images, int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (Object image : images) {
            if (image instanceof PublishProduct) {
                urls.add(((PublishProduct) image).getImgeFile());
            } else {
                urls.add((String) image);
            }
        }
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putStringArrayListExtra(IMAGES, urls);
        intent.putExtra(POSITION, position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        images = getIntent().getStringArrayListExtra(IMAGES);
        int position = getIntent().getIntExtra(POSITION, 0);
        numTv = findViewById(R.id.tv_num);
        ViewPager scanVp = findViewById(R.id.vp_scan);
        scanVp.setAdapter(new ScanPagerAdapter());
        scanVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setNum(position);
            }
        });
        scanVp.setCurrentItem(position, false);
        setNum(scanVp.getCurrentItem());
    }

    private void setNum(int position) {
        numTv.setText((position + 1) + "/" + images.size());
    }

    private class ScanPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ScanActivity.this);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            Glide.with(ScanActivity.this).load(images.get(position))
                    .placeholder(R.drawable.photo_placeholder).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
