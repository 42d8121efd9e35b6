package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The app's rounded image view: QMUI's, whose setRadius(radius[, hideRadiusSide]) rounds the
 * corners, leaving those of the hidden side square.
 */
class QMUIRadiusImageView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.qmuiteam.qmui.widget.QMUIRadiusImageView2(context, attrs, defStyleAttr)
