package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/**
 * The titles of a CommonNavigator: how many, and the view of each (told when it is selected).
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): View
    /** The title view of index shows whether it is the selected one. */
    abstract fun onSelected(view: View, selected: Boolean)
}
