package com.jallalia.module.rtcui.widget.floatwindow

import com.jallalia.lib.app.BaseApp

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = BaseApp.instance().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = BaseApp.instance().resources.displayMetrics.heightPixels
}
