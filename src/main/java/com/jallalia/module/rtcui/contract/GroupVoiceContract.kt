/*
 * Declares View, the screen side of a group voice call: it takes the call's status, hints and
 * elapsed time, and the results of microphone, speaker and headset changes, and it can be told to
 * close.
 */
package com.jallalia.module.rtcui.contract

import android.content.Context
import com.jallalia.rtc.core.status.RtcStatus

/**
 * 群语音通话界面
 */
interface GroupVoiceContract {

    interface View {
        fun getContext(): Context

        fun refreshUIWithStatus(curStatus: RtcStatus)

        fun showStatusHint(hint: String)

        /**
         * Same signature as RtcStarer.IActivityToastDelegate, which RtcStarer calls in place of a
         * toast while a delegate is set.
         */
        fun showToastStatusHint(hint: String)

        fun showTime(time: String?)

        fun onSwitchMicrophoneResult(enable: Boolean)

        fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean)

        fun onHeadsetStateChanged(connected: Boolean)

        fun finishRtc()

        fun finishWithCallTimeOut()
    }
}
