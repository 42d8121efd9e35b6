/*
 * Checks whether the app's own process is in the foreground and tries to bring its task to the
 * front. A polling variant retries a few times and then runs a callback once the app reaches the
 * foreground. Each tick of that poll calls isAppRunningForeground, and if the app is not yet in
 * front it calls the one-argument moveAppToFront.
 */
package com.jallalia.module.rtcui

import android.app.ActivityManager
import android.content.Context

import com.tencent.mars.xlog.Mloger

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

object ForegroundHelper {
    fun isAppRunningForeground(context: Context): Boolean {
        //获取ActivityManager
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as not being in the foreground.
        val runningAppProcesses = am.runningAppProcesses ?: return false
        Mloger.d("running app process list size is ${runningAppProcesses.size}")
        //循环运行中的进程，然后找出自己应用程序的进程
        runningAppProcesses.forEach {
            Mloger.d("running app process name is ${it.processName} and importance is ${it.importance}")
            // Only a process whose name equals the application's main process name and whose
            // importance is IMPORTANCE_FOREGROUND counts.
            if (it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == context.applicationInfo.processName) {
                return true
            }
        }
        return false
    }

    fun moveAppToFront(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Up to 100 tasks are scanned, and only the first task whose top activity belongs to this
        // package is moved. A null topActivity throws.
        val info = activityManager.getRunningTasks(100)
        for (runningTaskInfo in info) {
            if (runningTaskInfo.topActivity!!.packageName == context.packageName) {
                activityManager.moveTaskToFront(runningTaskInfo.id, 0)
                break
            }
        }
    }

    fun moveAppToFront(context: Context, onRunningForeground: (() -> Unit)? = null) {
        // Emits 1, 2 and 3 at 0 s, 2 s and 4 s, then completes. If the app never reaches the
        // foreground, the callback is never invoked, and errors are ignored.
        Observable.intervalRange(1, 3, 0, 2, TimeUnit.SECONDS).subscribe(object :
            Observer<Long> {
            lateinit var disposable: Disposable
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: Long) {
                Mloger.d("interval long value is $t")
                if (isAppRunningForeground(context)) {
                    // Disposing stops the remaining ticks, so the callback runs at most once.
                    disposable.dispose()
                    onRunningForeground?.invoke()
                } else
                    moveAppToFront(context)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }
}
