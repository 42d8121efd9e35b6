package com.jallalia.lib.utlis

import com.tencent.mars.xlog.Mloger

/**
 * Debug log lines, through the app's logger.
 */
object LogUtil {

    @JvmStatic
    fun d(msg: String?) {
        Mloger.d(msg)
    }

    fun i(msg: String?) {
        Mloger.i(msg)
    }

    @JvmStatic
    fun e(msg: String?) {
        Mloger.e(msg)
    }
}
