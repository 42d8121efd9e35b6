package com.jallalia.lib.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of fragments, one per tab title; getTabItem(position) makes each. */
abstract class TabFragmentPagerAdapter(fm: FragmentManager, private val tabs: Array<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    abstract fun getTabItem(position: Int): Fragment

    override fun getItem(position: Int) = getTabItem(position)

    override fun getCount() = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position]
}
