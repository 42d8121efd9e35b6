/*
 * Turns phone-state broadcasts into listener calls: RINGING goes to onRing, IDLE to onIdle, and
 * OFFHOOK or an outgoing-call broadcast to onDialing. The companion keeps one shared receiver on
 * the application context and shares the listener list across all callers. addStateListener and
 * removeStateListener are synchronized, so registering and unregistering cannot interleave.
 */
package com.jallalia.rtc.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import com.jallalia.lib.app.BaseApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the listeners of the phone's call state. It listens from the first listener added until
 * the last one is removed.
 */
class PhoneCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An outgoing-call broadcast carries no state extra, so it is treated as off-hook.
        val state = if (intent.action == Intent.ACTION_NEW_OUTGOING_CALL) {
            TelephonyManager.EXTRA_STATE_OFFHOOK
        } else {
            // A state broadcast without a state extra reaches no listener.
            intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
        }
        mListeners.forEach {
            // A state outside the three known values calls nothing.
            when (state) {
                TelephonyManager.EXTRA_STATE_RINGING -> it.onRing()
                TelephonyManager.EXTRA_STATE_IDLE -> it.onIdle()
                TelephonyManager.EXTRA_STATE_OFFHOOK -> it.onDialing()
            }
        }
    }

    companion object {
        private val mListeners = CopyOnWriteArrayList<PhoneCallStateListener>()
        private var mReceiver: PhoneCallReceiver? = null
        private var mContext: Context? = null

        @JvmStatic
        @Synchronized
        fun addStateListener(listener: PhoneCallStateListener) {
            if (!mListeners.contains(listener)) mListeners.add(listener)
            if (mReceiver == null) {
                mReceiver = PhoneCallReceiver().also {
                    val filter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    @Suppress("DEPRECATION")
                    filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL)
                    // The context is kept so that unregistering goes through the same context the
                    // receiver was registered on.
                    mContext = BaseApp.instance()
                    mContext?.registerReceiver(it, filter)
                }
            }
        }

        @JvmStatic
        @Synchronized
        fun removeStateListener(listener: PhoneCallStateListener) {
            mListeners.remove(listener)
            if (mListeners.isEmpty()) {
                mReceiver?.let { mContext?.unregisterReceiver(it) }
                // Clearing the receiver lets the next addStateListener register a fresh one.
                mReceiver = null
                mContext = null
            }
        }
    }
}
