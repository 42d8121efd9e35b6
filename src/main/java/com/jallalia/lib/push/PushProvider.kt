package com.jallalia.lib.push

import android.content.Context

/**
 * A push channel: set up once, then asked for the device's push token.
 */
interface PushProvider {

    fun init(context: Context)

    fun getPushToken(): String

    fun getPushTokenAsync(callback: (String) -> Unit)
}
