package com.jallalia.lib.adapter

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.jallalia.lib.R
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView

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

    override fun getTitleView(context: Context, index: Int): IPagerTitleView = SimplePagerTitleView(context).apply {
        text = titles[index]
        normalColor = ContextCompat.getColor(context, R.color.theme_text_color2)
        selectedColor = normalColor
        selectTypeface = Typeface.BOLD
        setTextColor(normalColor)
        setOnClickListener { titleClickListener?.invoke(index) }
    }
}
