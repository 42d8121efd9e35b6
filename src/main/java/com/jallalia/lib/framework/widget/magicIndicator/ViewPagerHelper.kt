/*
 * Forwards a ViewPager's page selections to a MagicIndicator, which passes them on to its
 * navigator.
 */
package com.jallalia.lib.framework.widget.magicIndicator

import androidx.viewpager.widget.ViewPager

/**
 * Keeps a MagicIndicator in step with a ViewPager's swipes.
 */
object ViewPagerHelper {
    @JvmStatic
    fun bind(indicator: MagicIndicator, viewPager: ViewPager?) {
        if (viewPager == null) return
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = indicator.onPageSelected(position)
        })
        // The listener fires only on later changes, so the current page is shown selected right
        // away.
        indicator.onPageSelected(viewPager.currentItem)
    }
}
