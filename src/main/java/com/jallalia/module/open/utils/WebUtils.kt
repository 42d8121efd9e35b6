package com.jallalia.module.open.utils

import android.app.Activity
import com.jallalia.lib.arouter.AroUtils

/**
 * Where a link tapped in a page goes.
 */
object WebUtils {

    /**
     * A web link (http or https) opens in the app's web screen with title; true when it was taken
     * over, false leaves it to the page.
     */
    @JvmStatic
    fun disWebUrlLoading(activity: Activity, url: String, title: String): Boolean {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return false
        AroUtils.goWebDefActivity(url, title)
        return true
    }
}
