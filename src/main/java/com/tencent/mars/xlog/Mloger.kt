package com.tencent.mars.xlog

import android.util.Log

/**
 * The app's logger: every call goes to Android's log under one tag.
 */
object Mloger {

    private const val TAG = "Mloger"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
