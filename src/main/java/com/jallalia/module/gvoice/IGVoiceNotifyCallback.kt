package com.jallalia.module.gvoice

import com.jallalia.rtc.core.IRtcRoomStatusListener

/**
 * Hears the TRTC engine through TVoiceCallBack: the room callbacks, and the speaker setting the
 * engine runs with after entering (to be put back when it differs from the call's).
 */
interface IGVoiceNotifyCallback : IRtcRoomStatusListener {
    fun onRestoreSpeakerphoneCallback(enable: Boolean)
}
