/*
 * Supplies one fragment per tab to a ViewPager and takes each tab's title from the name of the
 * Occupation at the same position. It is built on FragmentStatePagerAdapter, so the fragment
 * manager can drop fragments that are off screen and keep only their saved state. The constructor
 * needs an AppCompatActivity context because it casts it to get the support fragment manager; any
 * other context throws ClassCastException. The title list must have at least as many entries as
 * the fragment list, since getPageTitle and getTabView index it by the same position.
 */
package com.cydanex.meitu.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydanex.meitu.R;
import com.cydanex.meitu.model.Occupation;

import java.util.List;

public class FindChildPagerAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    List<Fragment> mFragmentList;
    List<Occupation> mTitles;

    public FindChildPagerAdapter(Context context, List<Fragment> list, List<Occupation> list2) {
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
        return this.mTitles.get(i).getName();
    }

    public View getTabView(int i) {
        // Builds a custom tab view from find_child_tab_layout with no parent; the caller attaches
        // it to the tab.
        View inflate = LayoutInflater.from(this.mContext).inflate(R.layout.find_child_tab_layout, (ViewGroup) null);
        TextView textView = inflate.findViewById(R.id.tv_tab_title);
        textView.setText(this.mTitles.get(i).getName());
        // The float overload of setTextSize is in sp, so the tab text is 13sp.
        textView.setTextSize(13.0f);
        return inflate;
    }
}
