package com.jallalia.module.rtcui

import android.content.Context
import android.os.PowerManager
import com.jallalia.lib.app.BaseApp

/**
 * Keeps the CPU and the screen awake while a call runs with the app in the background.
 */
object ScreenWakeHelper {
    private var mWakeLock: PowerManager.WakeLock? = null

    @Suppress("DEPRECATION")
    fun wakeLock() {
        if (mWakeLock?.isHeld == true) return
        val pm = BaseApp.instance().getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = pm.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "rtc:call"
        ).apply { acquire(2 * 60 * 60 * 1000L) }
    }

    fun releaseLock() {
        mWakeLock?.takeIf { it.isHeld }?.release()
        mWakeLock = null
    }
}
