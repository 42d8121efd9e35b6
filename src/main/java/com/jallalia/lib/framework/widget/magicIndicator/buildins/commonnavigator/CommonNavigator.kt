package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator

import android.content.Context
import android.widget.LinearLayout
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * A row of tabs made by its adapter; with adjustMode the tabs share the width equally. The selected
 * tab is the only one marked selected.
 */
class CommonNavigator(context: Context) : LinearLayout(context) {

    var adjustMode: Boolean = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun notifyDataSetChanged() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val params = if (adjustMode) LayoutParams(0, LayoutParams.MATCH_PARENT, 1f) else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            addView(adapter.getTitleView(context, i), params)
        }
        onPageSelected(0)
    }

    fun onPageSelected(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
