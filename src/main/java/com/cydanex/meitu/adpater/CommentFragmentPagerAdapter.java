/*
 * Feeds a fixed list of fragments to a ViewPager and takes tab titles from the parallel list
 * mTitles, matched by position. getPageTitle and getTabView both index mTitles, so it needs at
 * least as many entries as mFragmentList.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cydanex.meitu.R;

import java.util.List;

public class CommentFragmentPagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    List<Fragment> mFragmentList;
    List<String> mTitles;

    public CommentFragmentPagerAdapter(Context mContext, List<Fragment> mFragmentList, List<String> mTitles, FragmentManager fragmentman) {
        super(fragmentman);
        this.mContext = mContext;
        this.mFragmentList = mFragmentList;
        this.mTitles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives an empty pager instead of an exception.
        return mFragmentList != null ? mFragmentList.size():0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public void setPageTitle(int position,String title){
        // Position 0 and positions out of range are ignored, so the first title can't be changed
        // here. The new text is only stored, and it appears the next time getPageTitle or
        // getTabView is called.
        if(position > 0 && position < mTitles.size()){
            mTitles.set(position,title);
        }
    }


    //提供自定义的布局添加tab
    public View getTabView(int position){
        // Inflated with no parent so the caller can attach it as a custom tab view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.comment_tab_layout,null);
        TextView tv = v.findViewById(R.id.tv_tab_title);
        tv.setText(mTitles.get(position));
        return v;
    }

}
