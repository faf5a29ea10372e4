/*
 * Shows a banner of ad images in a ViewPager and opens a screen chosen by each ad's type when it
 * is tapped. getCount reports two more pages than there are ads, and instantiateItem maps every
 * position back onto the list with a modulo, so the extra positions show ads again. Each page is a
 * plain ImageView that Glide loads into and that is added straight to the container. The same view
 * is returned as the page key, so destroyItem removes it and isViewFromObject matches page to view
 * by identity.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ActiveWebActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.model.AdModel;
import com.cydanex.meitu.util.AdUtils;

import java.util.List;

public class DiscoverSliderPagerAdapter extends PagerAdapter {
    List<AdModel> mBanner;
    Context mContext;

    public DiscoverSliderPagerAdapter(Context context, List<AdModel> list) {
        this.mContext = context;
        this.mBanner = list;
    }

    public int getCount() {
        List<AdModel> list = this.mBanner;
        if (list == null || list.size() <= 0) {
            return 0;
        }
        // The two extra positions reuse the first two ads through the modulo in instantiateItem:
        // with 3 ads the count is 5, and positions 3 and 4 show ads 0 and 1.
        return this.mBanner.size() + 2;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Turns the pager position into a list index, for example position 4 with 3 ads gives
        // index 1; getCount returns 0 for a null or empty list, so the pager has no position to
        // reach this with a size of 0.
        final int size = i % this.mBanner.size();
        ImageView imageView = new ImageView(this.mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder is shown at once and stays until Glide finishes loading the ad image
        // from getImg.
        imageView.setImageResource(R.drawable.slider_placeholder);
        Glide.with(this.mContext).load(this.mBanner.get(size).getImg()).placeholder(R.drawable.slider_placeholder).into(imageView);
        viewGroup.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ad is read from the list again at click time, using the index captured when
                // the page was built.
                AdModel adModel = DiscoverSliderPagerAdapter.this.mBanner.get(size);
                // Opens a screen based on the ad type: works open ContentActivity with mode 1 and
                // articles with mode 2, and any other type not listed here does nothing on tap.
                if ("user".equals(adModel.getType())) {
                    MyHomePageActivity.show(DiscoverSliderPagerAdapter.this.mContext, adModel.getId());
                } else if ("works".equals(adModel.getType())) {
                    ContentActivity.show(DiscoverSliderPagerAdapter.this.mContext, adModel.getId(), 1);
                } else if ("activity".equals(adModel.getType())) {
                    ActiveDetailActivity.show(DiscoverSliderPagerAdapter.this.mContext, adModel.getId(), adModel.getTitle());
                } else if ("h5".equals(adModel.getType())) {
                    ActiveWebActivity.show(DiscoverSliderPagerAdapter.this.mContext, adModel);
                } else if ("article".equals(adModel.getType())) {
                    ContentActivity.show(DiscoverSliderPagerAdapter.this.mContext, adModel.getId(), 2);
                } else if ("browser".equals(adModel.getType())) {
                    AdUtils.goToWebBrowser(adModel, DiscoverSliderPagerAdapter.this.mContext);
                }
            }
        });
        return imageView;
    }

    public boolean isViewFromObject(View view, Object obj) {
        // True only for the exact ImageView that instantiateItem returned for a page.
        return view == obj;
    }
}
