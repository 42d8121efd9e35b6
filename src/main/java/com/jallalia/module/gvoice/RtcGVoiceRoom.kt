/*
 * Joins and leaves voice rooms through the shared TVoiceManager and reports a non-zero result code
 * as a room error. init hooks a TVoiceCallBack into the engine, and dispose detaches it again.
 */
package com.jallalia.module.gvoice

import android.content.Context

import com.jallalia.rtc.core.error.RoomError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.jallalia.rtc.core.impl.AbstractRtcRoom
import com.tencent.trtc.TRTCCloud

class RtcGVoiceRoom: AbstractRtcRoom() {

    private var mVoiceEngine: TRTCCloud? = null
    private var mVoiceNotify: TVoiceCallBack? = null

    val voiceNotify: TVoiceCallBack?
        get() = mVoiceNotify

    override fun init(context: Context?) {
        mVoiceEngine = TVoiceManager.getInstance().getVoiceEngine()
        mVoiceNotify = TVoiceCallBack()
        // Only the first registered room listener is checked. If it implements
        // IGVoiceNotifyCallback, engine events reach it through TVoiceCallBack.
        if (mRoomListener.isNotEmpty()) {
            val listener = mRoomListener[0]
            if (listener is IGVoiceNotifyCallback) {
                mVoiceNotify?.setVoiceNotifyCallback(listener)
            }
        }
        mVoiceEngine?.addListener(mVoiceNotify)
    }

    override fun joinRoom(room: String, token: String) {
        val res = TVoiceManager.getInstance().enterRoom(room, token)
        GVoiceLog.d("加入房间 $room 结果是 $res")
        // Zero means success. Any other code, for example -1, becomes an ERROR_JOIN_ROOM error
        // passed to exportRoomError.
        if (res != 0) {
            exportRoomError(RoomError(RtcErrorCode.RoomError.ERROR_JOIN_ROOM, "加入房间出错"))
        }
    }

    override fun quiteRoom(room: String) {
        val res = TVoiceManager.getInstance().exitRoom()
        GVoiceLog.d("退出房间 $room 结果 $res (PS:0为成功)")
        if (res != 0) {
            exportRoomError(RoomError(RtcErrorCode.RoomError.ERROR_LEAVE_ROOM, "退出房间出错"))
        }
    }

    override fun dispose() {
        super.dispose()
        // The callback is removed from the engine before it is disposed and before both references
        // are cleared.
        mVoiceEngine?.removeListener(mVoiceNotify)
        mVoiceNotify?.dispose()
        mVoiceNotify = null;
        mVoiceEngine = null;
    }

}
