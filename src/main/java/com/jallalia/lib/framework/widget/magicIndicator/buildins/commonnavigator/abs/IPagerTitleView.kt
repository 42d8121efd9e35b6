package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs

/**
 * A title of a CommonNavigator (a View): it shows itself selected or not.
 */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}
