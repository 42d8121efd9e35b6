/*
 * Forwards TRTC's enter, exit and error callbacks to the single IGVoiceNotifyCallback set on it,
 * logging each one. After dispose clears that callback, these events are only logged.
 */
package com.jallalia.module.gvoice

import android.os.Bundle
import com.jallalia.rtc.core.error.RoomError
import com.jallalia.rtc.core.error.RtcError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * Turns the TRTC engine's callbacks into IGVoiceNotifyCallback calls.
 */
class TVoiceCallBack : TRTCCloudListener() {
    private var mCallback: IGVoiceNotifyCallback? = null

    fun setVoiceNotifyCallback(callback: IGVoiceNotifyCallback?) {
        mCallback = callback
    }

    override fun onEnterRoom(result: Long) {
        GVoiceLog.d("onEnterRoom $result")
        val callback = mCallback ?: return
        // A positive result counts as joined. Zero or below becomes a join RoomError whose text
        // carries the code, e.g. "enterRoom -1".
        if (result > 0) {
            callback.onJoinedRoom()
            // Reports the route the engine uses right after entering, so the listener can compare
            // it with the call's speaker setting.
            val speaker = TVoiceManager.getInstance().getVoiceEngine()?.audioRoute == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
            callback.onRestoreSpeakerphoneCallback(speaker)
        } else {
            callback.onError(RoomError(RtcErrorCode.RoomError.ERROR_JOIN_ROOM, "enterRoom $result"))
        }
    }

    override fun onExitRoom(reason: Int) {
        GVoiceLog.d("onExitRoom $reason")
        mCallback?.onLeftRoom()
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        GVoiceLog.e("onError $errCode $errMsg")
        mCallback?.onError(RtcError(errCode, errMsg ?: ""))
    }

    fun dispose() {
        mCallback = null
    }
}
