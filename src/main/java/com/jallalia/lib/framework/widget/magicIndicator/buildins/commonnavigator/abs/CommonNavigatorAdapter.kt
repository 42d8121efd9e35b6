package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs

import android.content.Context

/**
 * The titles of a CommonNavigator: how many, the view of each, and the mark under the selected one.
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    /** A View that shows itself selected or not. */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    /** A View that marks the selected title; none by default. */
    open fun getIndicator(context: Context): IPagerIndicator? = null
}
