/*
 * Serves fragments as pager pages with matching titles; the page count comes from titles, so both
 * lists must line up by index, and only the current page is resumed.
 */
package com.cydanex.meitu.adpater

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CustomPageAdapter(fm: FragmentManager, val titles: List<String>, val fragments: List<Fragment>)
    : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]
}
