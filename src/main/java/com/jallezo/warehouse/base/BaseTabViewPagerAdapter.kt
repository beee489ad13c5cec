/*
 * Feeds a fixed list of fragments and their tab titles to a pager. Both lists are indexed by page
 * position, so title needs an entry for every fragment.
 */
package com.jallezo.warehouse.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * tabLayout+vp处理的适配器
 */

class BaseTabViewPagerAdapter(
    fm: FragmentManager,
    val fragment: List<Fragment>,
    val title: List<String>
) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragment[position]
    }

    override fun getCount(): Int {
        // The page count comes only from the fragment list.
        return fragment.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return title[position]
    }

}
