package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.view.View

object DensityUtil {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int =
        (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context, sp: Number): Int =
        (sp.toFloat() * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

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
}
