package com.jallalia.lib.framework.widget.magicIndicator

import android.content.Context
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * A text title that grows to full size when selected and shrinks to minScale when not.
 */
class ScaleTransitionPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    var minScale = 0.75f

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        animate().scaleX(1f).scaleY(1f).setDuration(150).start()
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        animate().scaleX(minScale).scaleY(minScale).setDuration(150).start()
    }
}
