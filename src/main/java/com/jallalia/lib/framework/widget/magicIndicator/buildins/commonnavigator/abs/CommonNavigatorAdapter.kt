package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/**
 * The tabs of a CommonNavigator: how many, and the view of each.
 */
abstract class CommonNavigatorAdapter {

    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): View
}
