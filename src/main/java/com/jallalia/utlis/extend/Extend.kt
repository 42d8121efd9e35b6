package com.jallalia.utlis.extend

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.jallalia.lib.app.BaseApp
import com.jallalia.utlis.DensityUtil

/**
 * The app's string with this id.
 */
fun string(@StringRes id: Int): String = BaseApp.instance().getString(id)

@JvmName("stringOf")
fun @receiver:StringRes Int.string(): String = string(this)

/**
 * The app's colour with this id.
 */
fun color(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApp.instance(), id)

@JvmName("colorOf")
fun @receiver:ColorRes Int.color(): Int = color(this)

/**
 * dp to pixels on this device, rounded.
 */
fun dpx(dp: Int): Int = DensityUtil.dp2px(BaseApp.instance(), dp)

/**
 * dp to pixels on this device, unrounded.
 */
fun dpx(dp: Float): Float = dp * BaseApp.instance().resources.displayMetrics.density

@JvmName("dpxOf")
fun Float.dpx(): Float = dpx(this)

@JvmName("dpxOfInt")
fun Int.dpx(): Int = dpx(this)
/** Whether this device is made by OPPO. */
fun isOppo(): Boolean = android.os.Build.MANUFACTURER.equals("oppo", ignoreCase = true)

/** Whether this device is made by vivo. */
fun isVivo(): Boolean = android.os.Build.MANUFACTURER.equals("vivo", ignoreCase = true)
/** The colour of the resource, read as a property. */
val @receiver:ColorRes Int.color: Int get() = color(this)

/** Shows drawable at the start of this text (at its own size), keeping the other compound drawables. */
fun android.widget.TextView.setDrawableStart(drawable: android.graphics.drawable.Drawable?) {
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val d = compoundDrawablesRelative
    setCompoundDrawablesRelative(drawable, d[1], d[2], d[3])
}
