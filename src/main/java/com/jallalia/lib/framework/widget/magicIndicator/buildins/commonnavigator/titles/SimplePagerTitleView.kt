/*
 * Used as a CommonNavigator title: at each page change the navigator calls onSelected or
 * onDeselected on every title, and this view answers by setting its colour and style.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A text title: the selected one in selectedColor and selectTypeface, the others in normalColor and normalTypeface.
 */
open class SimplePagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    /**
     * Colours are ARGB ints, not resource ids; 0 is fully transparent until set.
     */
    var normalColor = 0
    var selectedColor = 0
    /** Typeface styles (Typeface.BOLD ...). */
    var normalTypeface = Typeface.NORMAL
    var selectTypeface = Typeface.NORMAL

    init {
        gravity = Gravity.CENTER
        val pad = (10 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        setSingleLine()
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(selectedColor)
        // A null family means the default typeface in the given style.
        setTypeface(null, selectTypeface)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(normalColor)
        setTypeface(null, normalTypeface)
    }
}
