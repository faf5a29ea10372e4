package com.cydanex.meitu.view.imageviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.model.PublishProduct;

import java.util.List;

/**
 * Pages of one work's images, one ImageView per image (fitted to the page). A tap on any image is
 * passed to the listener set with setOnClickListener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<PublishProduct> mImageData;
    private View.OnClickListener mOnClickListener;

    public BannerPagerAdapter(Context context, List<PublishProduct> imageData) {
        this.mContext = context;
        this.mImageData = imageData;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mImageData == null ? 0 : mImageData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(mImageData.get(position).getImgeFile())
                .placeholder(R.drawable.photo_placeholder).into(imageView);
        // The listener is read at click time, so one set after the pages exist still applies.
        imageView.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
