package com.jallalia.lib.framework.widget.magicIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator

/**
 * A tab strip above a pager: it shows its navigator and passes it the pager's selected page.
 */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var navigator: CommonNavigator? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); it.notifyDataSetChanged() }
        }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
