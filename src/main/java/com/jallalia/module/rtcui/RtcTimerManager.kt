package com.jallalia.module.rtcui

import android.os.Handler
import android.os.Looper
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts the seconds of one phase of a call on the main thread and tells the listeners every
 * second: waiting for an answer, connecting, or talking. Starting a phase stops the one before;
 * resetTimer stops counting.
 */
class RtcTimerManager {
    private enum class Phase { NONE, WAIT, CONNECTING, CHAT }

    private val mHandler = Handler(Looper.getMainLooper())
    private val mListeners = CopyOnWriteArrayList<IRtcTimerListener>()
    private var mPhase = Phase.NONE
    private var mSeconds = 0L

    private val mTick = object : Runnable {
        override fun run() {
            mSeconds++
            val phase = mPhase
            val time = mSeconds
            mHandler.postDelayed(this, 1000L)
            mListeners.forEach {
                when (phase) {
                    Phase.WAIT -> it.onWaitTimerCountDown(time)
                    Phase.CONNECTING -> it.onConnectingCountDown(time)
                    Phase.CHAT -> it.onRtcChat(time)
                    Phase.NONE -> {}
                }
            }
        }
    }

    // Both forms are called: currentTimer and getCurrentTimer()
    val currentTimer: Long
        @JvmName("currentTimer") get() = mSeconds

    /** The seconds counted in the current phase (the call's length while talking). */
    fun getCurrentTimer(): Long = mSeconds

    fun addListener(listener: IRtcTimerListener) {
        if (!mListeners.contains(listener)) mListeners.add(listener)
    }

    fun removeListener(listener: IRtcTimerListener) {
        mListeners.remove(listener)
    }

    /** Counts the wait for an answer (60 s then times out). */
    fun waitConnectDownTime() = start(Phase.WAIT)

    /** Counts the connecting after an answer (15 s then fails). */
    fun connectingDownTime() = start(Phase.CONNECTING)

    /** Counts the call's length. */
    fun startRtcTiming() = start(Phase.CHAT)

    fun resetTimer() {
        mHandler.removeCallbacks(mTick)
        mPhase = Phase.NONE
        mSeconds = 0L
    }

    fun dispose() {
        resetTimer()
        mListeners.clear()
    }

    private fun start(phase: Phase) {
        resetTimer()
        mPhase = phase
        mHandler.postDelayed(mTick, 1000L)
    }
}
