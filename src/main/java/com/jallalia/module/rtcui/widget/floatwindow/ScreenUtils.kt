/*
 * Screen width from DensityUtil using the app instance, so callers need no context.
 */
package com.jallalia.module.rtcui.widget.floatwindow

import com.jallalia.lib.app.BaseApp
import com.jallalia.utlis.DensityUtil

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = DensityUtil.getScreenWidth(BaseApp.instance())
}
