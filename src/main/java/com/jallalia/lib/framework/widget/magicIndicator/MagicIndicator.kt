package com.jallalia.lib.framework.widget.magicIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A tab strip over a pager: it shows its navigator and tells it which page is selected.
 */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var navigator: IPagerNavigator? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let { addView(it.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
