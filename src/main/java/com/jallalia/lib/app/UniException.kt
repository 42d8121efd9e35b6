/*
 * Installs a process-wide uncaught-exception handler. init saves the previous default handler and
 * puts this object in its place. Each uncaught throwable is logged through Mloger with its message
 * and stack trace, then passed on to the saved handler, if there was one.
 */
package com.jallalia.lib.app

import android.content.Context
import android.util.Log
import com.tencent.mars.xlog.Mloger

//捕获全局异常
object UniException: Thread.UncaughtExceptionHandler  {

    private var defalutHandler: Thread.UncaughtExceptionHandler?=null

    fun init(context: Context) {
        // Installed once: a second init would make this handler its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        defalutHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        Mloger.e("全局异常 [e]${e} \n[message]${e?.message} \n[StackTrace]${Log.getStackTraceString(e)}")
        defalutHandler?.uncaughtException(t,e)
    }

}
