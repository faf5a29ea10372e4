/*
 * Supplies pages for a ViewPager, one EssayListFragment per essay category, with each category's
 * name as the page title. It takes both lists from the caller: the page count comes from titles,
 * and each page comes from fragments at the same index. getTabView builds a custom tab label for a
 * position.
 */
package com.cydanex.meitu.adpater

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cydanex.meitu.R
import com.cydanex.meitu.fragment.EssayListFragment
import com.cydanex.meitu.model.EssayCategoryModel

class EssayListPagerAdapter(
    fm: FragmentManager,
    private val ctx: Context,
    val titles: ArrayList<EssayCategoryModel>,
    val fragments: ArrayList<EssayListFragment>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): EssayListFragment {
        return fragments[position]
    }
    /**
     * The count comes from titles, so fragments must hold at least this many entries or getItem
     * fails.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): String {
        return titles[position].name
    }

    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(ctx).inflate(R.layout.find_child_tab_layout, null)
        val tabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        tabTitle.text = titles[position].name
        // The size is set in code, so it overrides any size given in the tab layout.
        tabTitle.textSize = 13f
        return view
    }
}
