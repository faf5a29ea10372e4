/*
 * Supplies a fixed list of fragments to a ViewPager, with tab titles taken from a parallel list of
 * strings. As a FragmentPagerAdapter it keeps every fragment it has created in the fragment
 * manager. The context must be an AppCompatActivity because the constructor casts it for the
 * support fragment manager. getPageTitle and getTabView index the title list by the fragment
 * position, so it needs one title per fragment.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cydanex.meitu.R;

import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    List<Fragment> mFragmentList;
    List<String> mTitles;

    public HomeFragmentPagerAdapter(Context context, List<Fragment> list, List<String> list2) {
        super(((AppCompatActivity) context).getSupportFragmentManager());
        this.mContext = context;
        this.mFragmentList = list;
        this.mTitles = list2;
    }

    public Fragment getItem(int i) {
        return this.mFragmentList.get(i);
    }

    public int getCount() {
        List<Fragment> list = this.mFragmentList;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public CharSequence getPageTitle(int i) {
        return this.mTitles.get(i);
    }

    public View getTabView(int i) {
        // Builds a custom tab from home_tab_layout with no parent, showing the title at the same
        // position.
        View inflate = LayoutInflater.from(this.mContext).inflate(R.layout.home_tab_layout, (ViewGroup) null);
        ((TextView) inflate.findViewById(R.id.tv_tab_title)).setText(this.mTitles.get(i));
        return inflate;
    }
}
