// Stand-in for ViewPagerGallery's BannerViewPager (not served by any registry here)
package com.lzj.gallery.library.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * An image banner: a ViewPager with one page per image URL (loaded with Glide). It reports clicks
 * on a page and page changes, and with a timer turns the pages by itself, back to the first after
 * the last. Configure with initBanner(..), the add* calls, then finishConfig().
 */
public class BannerViewPager extends FrameLayout {
    private final ViewPager viewPager;
    private final List<String> mList = new ArrayList<>();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private int roundCorners;
    private int timerSeconds;
    private OnClickBannerListener bannerListener;
    private OnPageChageListener pageChageListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (mList.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % mList.size());
            }
            postDelayed(this, timerSeconds * 1000L);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChageListener != null) {
                    pageChageListener.onPageChage(position);
                }
            }
        });
    }

    public List<String> getmList() {
        return mList;
    }

    /**
     * @param isGallery the library's 3D gallery look; pages here are always drawn flat
     */
    public BannerViewPager initBanner(List<String> list, boolean isGallery) {
        mList.clear();
        mList.addAll(list);
        return this;
    }

    /** Gap between pages and the width of the neighbouring pages left showing at each side, in dp. */
    public BannerViewPager addPageMargin(int pageMargin, int sideMargin) {
        viewPager.setPageMargin(dp(pageMargin));
        viewPager.setPadding(dp(sideMargin), 0, dp(sideMargin), 0);
        return this;
    }

    /** Corner radius of the images, in dp. */
    public BannerViewPager addRoundCorners(int radius) {
        this.roundCorners = radius;
        return this;
    }

    /** Turns to the next page every given number of seconds. */
    public BannerViewPager addStartTimer(int seconds) {
        this.timerSeconds = seconds;
        return this;
    }

    public BannerViewPager setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BannerViewPager finishConfig() {
        viewPager.setAdapter(new ImageAdapter());
        startTimer();
        return this;
    }

    public BannerViewPager addBannerListener(OnClickBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public BannerViewPager addPageChageListener(OnPageChageListener listener) {
        this.pageChageListener = listener;
        return this;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void startTimer() {
        removeCallbacks(turnPage);
        if (timerSeconds > 0 && viewPager.getAdapter() != null && isAttachedToWindow()) {
            postDelayed(turnPage, timerSeconds * 1000L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(scaleType);
            if (roundCorners > 0) {
                final int radius = dp(roundCorners);
                imageView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                imageView.setClipToOutline(true);
            }
            imageView.setOnClickListener(v -> {
                if (bannerListener != null) {
                    bannerListener.onBannerClick(position);
                }
            });
            Glide.with(imageView).load(mList.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnClickBannerListener {
        void onBannerClick(int position);
    }

    public interface OnPageChageListener {
        void onPageChage(int position);
    }
}
