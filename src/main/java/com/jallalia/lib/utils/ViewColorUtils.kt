/*
 * Extension helpers: one resolves a color resource against the view's context and sets it as the
 * background; the others set a stroke width and single-color stroke on QMUI round layouts, doing
 * nothing unless the background is a QMUIRoundButtonDrawable.
 */
package com.jallalia.lib.utils

import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import org.jetbrains.anko.backgroundColor


fun View.changeBg(@ColorRes color: Int) {
    backgroundColor = ContextCompat.getColor(context, color)
}

// 封装QMUI方法
fun QMUIRoundLinearLayout.setStrokeData(width: Int, color: Int) {
    (background as? QMUIRoundButtonDrawable)?.setStrokeData(width, ColorStateList.valueOf(color))
}
// 封装QMUI方法
fun QMUIRoundFrameLayout.setStrokeData(width: Int, color: Int) {
    (background as? QMUIRoundButtonDrawable)?.setStrokeData(width, ColorStateList.valueOf(color))
}
