/*
 * Pages through a fixed list of prepared views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, isViewFromObject matches the two by
 * identity, and destroyItem removes the view again. Each view must therefore have no other parent
 * when it is added.
 */
package com.cydanex.meitu.adpater;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {

    List<View> mViewList;

    public CategoryPagerAdapter(List<View> listView){
        this.mViewList = listView;
    }
    @Override
    public int getCount() {
        if (mViewList != null){
            return mViewList.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(mViewList.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }
}
