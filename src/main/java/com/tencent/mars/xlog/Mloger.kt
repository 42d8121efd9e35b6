/*
 * Passes each message straight to android.util.Log at the matching level, with no buffering or
 * file output. Calls without a tag log under the fixed tag Mloger, not the app's package name. The
 * object keeps no state.
 */
package com.tencent.mars.xlog

import android.app.Application
import android.util.Log

/**
 * The app's logger: every call goes to Android's log, under the given tag or the app's own.
 */
object Mloger {

    private const val TAG = "Mloger"

    /**
     * Sets nothing up, so the other methods work whether or not it has run; it only writes one
     * info line under the fixed tag.
     */
    @JvmStatic
    fun init(app: Application) {
        Log.i(TAG, "log of ${app.packageName}")
    }

    @JvmStatic
    fun v(msg: String?) {
        // A null msg becomes the text "null" through Kotlin's nullable toString, so Log never
        // receives a null message; every overload here does the same.
        Log.v(TAG, msg.toString())
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        Log.v(tag, msg.toString())
    }

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun w(msg: String?) {
        Log.w(TAG, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?, e: Throwable?) {
        Log.e(TAG, msg.toString(), e)
    }

    /**
     * Logs the same way as e(msg, e), with the arguments in the other order.
     */
    @JvmStatic
    fun printErrStackTrace(e: Throwable, msg: String?) {
        Log.e(TAG, msg.toString(), e)
    }
}
