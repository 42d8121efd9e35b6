package com.jallalia.lib.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * Text tabs, one per title; tapping one reports its index.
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
        setOnClickListener { titleClickListener?.invoke(index) }
    }
}
