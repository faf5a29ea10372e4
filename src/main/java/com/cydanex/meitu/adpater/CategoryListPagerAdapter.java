/*
 * Supplies a ViewPager with a prepared list of fragments and takes each page title from the
 * TagModel at the same index. The two lists must line up by index, and the title list must be at
 * least as long as the fragment list. getTabView builds a custom tab view carrying the same title,
 * for a tab layout that uses custom views.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.TagModel;

import java.util.List;

public class CategoryListPagerAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    List<Fragment> mFragmentList;
    List<TagModel> mTitles;

    public CategoryListPagerAdapter(Context context, List<Fragment> list, List<TagModel> titles) {
        // The cast requires the context to be an AppCompatActivity, whose support fragment manager
        // hosts the pages.
        super(((AppCompatActivity) context).getSupportFragmentManager());
        this.mContext = context;
        this.mFragmentList = list;
        this.mTitles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position)
    {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount()
    {
        if (mFragmentList != null)
        {
            return mFragmentList.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitles.get(position).getName();
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.find_child_tab_layout, null);
        TextView tab = v.findViewById(R.id.tv_tab_title);
        tab.setText(mTitles.get(position).getName());
        tab.setTextSize(13);
        return v;
    }
}
