package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View

object DensityUtil {

    private const val DESIGN_WIDTH = 750

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int =
        (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Number): Int =
        (sp.toFloat() * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun px2sp(context: Context, px: Float): Int = (px / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /**
     * A size given on the 750 px wide design, scaled to this screen's width, rounded up.
     */
    @JvmStatic
    fun getPercentWidthSizeBigger(context: Context, size: Int): Int {
        val res = size * getScreenWidth(context)
        return if (res % DESIGN_WIDTH == 0) res / DESIGN_WIDTH else res / DESIGN_WIDTH + 1
    }

    /**
     * The width of a voice bubble for duration seconds: 70 dp, growing with the length up to 60 s,
     * where it takes 60% of the screen.
     */
    @JvmStatic
    fun getVoiceWidthByDuration(context: Context, duration: Long): Int {
        val min = dp2px(context, 70)
        val max = getScreenWidth(context) * 6 / 10
        if (max <= min) return min
        return min + ((max - min) * duration.coerceIn(0, 60) / 60).toInt()
    }

    /**
     * The theme's text size attribute attr in sp; 12 px when the theme has none.
     */
    @JvmStatic
    fun getValueOfTextSizeAttr(context: Context, attr: Int): Int {
        val array = context.obtainStyledAttributes(TypedValue().data, intArrayOf(attr))
        val size = array.getDimension(0, 12f)
        array.recycle()
        return px2sp(context, size)
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * True when the window's decor view leaves room for a navigation bar below the content.
     */
    @JvmStatic
    fun isNavBarVisible(activity: Activity): Boolean {
        val decor = activity.window.decorView
        return decor.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0 &&
            decor.rootWindowInsets?.systemWindowInsetBottom ?: 0 > 0
    }

    /** The status bar's height in px (0 when the system gives none). */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
