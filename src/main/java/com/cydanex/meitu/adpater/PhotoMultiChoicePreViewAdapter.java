/*
 * Pages through PhotoBean paths in a ViewPager, creating a fresh zoomable PhotoView for each page,
 * capped at twice the size and fit-centered, with the image loaded by Glide. A page view exists
 * only between instantiateItem and destroyItem and is never reused.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cydanex.meitu.model.PhotoBean;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoMultiChoicePreViewAdapter extends PagerAdapter {

    Context mContext;
    List<PhotoBean> photoDatas;

    public PhotoMultiChoicePreViewAdapter(Context mContext, List<PhotoBean> photoDatas){
        this.mContext = mContext;
        this.photoDatas = photoDatas;
    }

    @Override
    public int getCount() {
        return photoDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView =new PhotoView(mContext);
        photoView.setMaximumScale(2.0f);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(photoDatas.get(position).getPath()).into(photoView);
        container.addView(photoView);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes the key as a view.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0==arg1;
    }
}
