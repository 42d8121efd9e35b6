package com.jallalia.lib.api.arouter.provider

import android.app.Activity
import android.content.Context
import com.jallalia.lib.api.rtc.BeanRtcMsg

/**
 * What the rest of the app asks of the call module: whether a call is on, and the call signals
 * that came in.
 */
interface ICallProvider {

    fun init(context: Context?)

    /**
     * Whether a call is on (of the kind isVoice, when given); isToast shows the "in a call" hint.
     */
    fun isRtcCallIng(isToast: Boolean = true, isVoice: Boolean? = null): Boolean

    fun isCallActivity(activity: Activity): Boolean

    fun receiveCall(chatId: Long, msg: BeanRtcMsg, isVoice: Boolean)

    fun receiveGroupVoiceRtc(chatId: Long, msg: BeanRtcMsg)

    fun receiveVideoCall(chatId: Long, token: String, room: String, status: Int, callId: String, isMute: Boolean)

    fun forceKillRtc(isVoiceRtc: Boolean)

    fun addRtcLifecycleCallback(callback: RtcLifecycleCallback)

    fun removeRtcLifecycleCallback(callback: RtcLifecycleCallback)

    /**
     * Told when a call starts and when it ends, e.g. to pause media playing.
     */
    interface RtcLifecycleCallback {
        fun onRtcStart()

        fun onRtcEnd()
    }
}
