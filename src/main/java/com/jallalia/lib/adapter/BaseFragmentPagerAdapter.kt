package com.jallalia.lib.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.R
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * The titles of a pager's tabs as plain texts, the selected one bold; a tap on one goes to the
 * title click listener with its index.
 */
class BaseFragmentPagerAdapter(private val titles: Array<String>) : CommonNavigatorAdapter() {

    private var titleClickListener: ((Int) -> Unit)? = null

    fun setTitleClickListener(listener: (Int) -> Unit) {
        titleClickListener = listener
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): View = TextView(context).apply {
        text = titles[index]
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.theme_text_color2))
        setOnClickListener { titleClickListener?.invoke(index) }
    }

    override fun onSelected(view: View, selected: Boolean) {
        (view as TextView).typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
}
