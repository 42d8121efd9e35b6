package com.jallalia.rtc.core

import android.content.Context
import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus

/**
 * Hears the steps of a call from its AbstractRtcChat.
 */
interface IRtcStatusListener {
    fun onStateChanged(status: RtcStatus)

    fun onMinStateChanged(status: RtcMinStatus) {}

    fun onHeadsetStateChanged(connected: Boolean) {}

    /**
     * Asked by the media side when it needs the microphone (and camera) now.
     */
    fun checkPermission(context: Context, onGrantedCallback: (() -> Unit)?, onDenyCallback: (() -> Unit)?) {}
}
