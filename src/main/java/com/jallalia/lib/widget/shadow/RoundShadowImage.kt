package com.jallalia.lib.widget.shadow

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.qmuiteam.qmui.layout.QMUIFrameLayout

/**
 * A round picture (img) in a frame that casts a soft shadow, e.g. an avatar in a list.
 */
class RoundShadowImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    QMUIFrameLayout(context, attrs) {

    val img = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(img, FrameLayout.LayoutParams(-1, -1))
        post {
            radius = minOf(width, height) / 2
            setShadowElevation(width / 10)
            setShadowAlpha(0.2f)
        }
    }
}
