package com.jallalia.lib.framework.widget.magicIndicator

import androidx.viewpager.widget.ViewPager

/**
 * Ties a tab strip to a pager: each page the pager selects is selected in the strip.
 */
object ViewPagerHelper {

    @JvmStatic
    fun bind(indicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
    }
}
