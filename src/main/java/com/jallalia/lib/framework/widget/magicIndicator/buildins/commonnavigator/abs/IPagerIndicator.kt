package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs

import android.view.View

/**
 * The mark of a CommonNavigator's selected title (a View drawn behind the titles).
 */
interface IPagerIndicator {
    /** The title at position of the titles is now the selected one. */
    fun onPageSelected(position: Int, titles: List<View>)
}
