package com.jallalia.utlis

import android.app.Activity
import android.content.Context
import android.view.View

object DensityUtil {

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
