/*
 * Registers a notification channel with the system NotificationManager. Below Android 8 (API 26)
 * it does nothing, since channels exist only from that level.
 */
package com.jallalia.module.setting.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationUtils {

    /**
     * A notification channel (Android 8 and later) with its name and importance.
     */
    @JvmStatic
    fun createNotificationChannel(context: Context, id: String, name: String, importance: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(id, name, importance))
    }
}
