package com.jallalia.module.rtcui.listeners

/**
 * The seconds counted by RtcTimerManager: since the invite (waiting for an answer), since the
 * answer (connecting), and of the call itself.
 */
interface IRtcTimerListener {
    fun onWaitTimerCountDown(time: Long)

    fun onConnectingCountDown(time: Long)

    fun onRtcChat(time: Long)
}
