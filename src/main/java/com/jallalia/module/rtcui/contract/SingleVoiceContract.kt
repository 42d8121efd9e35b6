package com.jallalia.module.rtcui.contract

import android.content.Context
import com.jallalia.rtc.core.status.RtcStatus

/**
 * 一对一语音/视频通话界面
 */
interface SingleVoiceContract {

    interface View {
        fun getContext(): Context

        /** Called from any thread: the screen moves to the main thread itself. */
        fun refreshUIWithStatus(curStatus: RtcStatus)

        /** The status line under the caller; an empty hint hides it. */
        fun showStatusHint(hint: String)

        /** A short notice that hides itself after 2 s. */
        fun showToastStatusHint(hint: String)

        fun show(text: String)

        fun showTime(time: String?)

        fun onSwitchMicrophoneResult(enable: Boolean)

        fun onSwitchSpeakerPhoneResult(enableSpeakerPhone: Boolean)

        fun onHeadsetStateChanged(connected: Boolean)

        fun finishRtc()

        fun finishWithCallTimeOut()
    }
}
