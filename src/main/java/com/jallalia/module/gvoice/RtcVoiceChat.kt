/*
 * A voice-only call controller that turns call actions into RtcGVoiceRoom calls and passes
 * microphone and speaker toggles to TVoiceManager. init creates the room and registers itself as
 * the room's status listener. From then on, the room's callbacks drive the exported statuses:
 * RTC_IN_ROOM after a join and ERROR_TRIGGER after a failed join. The camera operations do
 * nothing.
 */
package com.jallalia.module.gvoice

import android.app.Activity
import android.content.Context

import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcRoom
import com.jallalia.rtc.core.error.RtcError
import com.jallalia.rtc.core.error.RtcErrorCode
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.FeatureStatus
import com.jallalia.rtc.core.status.RtcFeatureStatusFactory
import com.jallalia.rtc.core.status.RtcFutureStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.mars.xlog.Mloger
import com.tencent.trtc.TRTCCloud

open class RtcVoiceChat: AbstractRtcChat(), IGVoiceNotifyCallback {

    private var mAppContext: Context? = null
    private var mVoiceEngine: TRTCCloud? = null
    private var mRtcRoom: IRtcRoom? = null

    override fun initRtcFutureStatus(): RtcFutureStatus {
        return RtcFeatureStatusFactory.createWithVoice()
    }

    override fun init(context: Context) {
        mAppContext = context.applicationContext
        // The shared voice manager is initialised only when an Activity is passed. With any other
        // context, the engine is fetched without that step.
        if (context is Activity) {
            TVoiceManager.getInstance().init(context)
        }
        mVoiceEngine = TVoiceManager.getInstance().getVoiceEngine()

        mRtcRoom = RtcGVoiceRoom()
        // The listener must be registered before init, because the room's init looks at its first
        // listener at that moment to route engine callbacks to this object.
        mRtcRoom?.addRoomStatusListener(this)
        mRtcRoom?.init(context)
    }

    override fun startCall(room: BeanRoomInfo) {
        GVoiceLog.d("Rtc startCall room = $room")
        // Starting a call and accepting a call both just join the room's channel with its token.
        mRtcRoom?.joinRoom(room.channel, room.token)
    }

    override fun acceptCall(room: BeanRoomInfo) {
        GVoiceLog.d("Rtc acceptCall room = $room")
        mRtcRoom?.joinRoom(room.channel, room.token)
    }

    override fun hangUp(room: BeanRoomInfo) {
        mRtcRoom?.quiteRoom(room.channel)
    }

    override fun enableMicrophone(enable: Boolean) {
        super.enableMicrophone(enable)
        TVoiceManager.getInstance().enableMicrophone(enable);
    }

    override fun enableSpeakerphone(enable: Boolean) {
        super.enableSpeakerphone(enable)
        GVoiceLog.d("是否打开扬声器 $enable")
        TVoiceManager.getInstance().enableSpeakerphone(enable);
    }

    override fun enableSelfCamera(enable: Boolean) {
        // No Implement
    }

    override fun switchCamera() {
        // No Implement
    }

    override fun previewLocal() {
        // No Implement
    }


    override fun dispose() {
        super.dispose()
        mAppContext = null
        mRtcRoom?.removeRoomStatusListener(this)
        mRtcRoom?.dispose()
        mRtcRoom = null
        mVoiceEngine = null
    }

    override fun onJoinedRoom() {
        TVoiceManager.getInstance().enableMicrophone(true)
        // The microphone is switched on directly in the callback, while the status export is
        // posted through mLaunch on mMain.
        mLaunch(mMain) {
            exportStatus(RtcStatus.RTC_IN_ROOM)
        }
    }

    override fun onLeftRoom() {
         // No Implement
    }

    override fun onError(error: RtcError) {
        Mloger.d("Rtc Error - $error")
        // Only join failures change the exported status. Other errors, including leave failures,
        // are only logged.
        if (error.code == RtcErrorCode.RoomError.ERROR_JOIN_ROOM) {
            exportStatus(RtcStatus.ERROR_TRIGGER)
        }
    }

    override fun onRestoreSpeakerphoneCallback(enable: Boolean) {
        // If the stored speakerphone state differs from the reported one, the stored state is
        // applied again. For example, stored ENABLED with enable=false calls
        // enableSpeakerphone(true).
        val isSpeaker = rtcFeatureStatus.speakerphone == FeatureStatus.ENABLED
        GVoiceLog.d("是否需要恢复麦克风的状态 ${isSpeaker != enable}")
        if (isSpeaker != enable) {
            enableSpeakerphone(isSpeaker)
        }
    }

    fun onHeadsetConnectStatusChanged(connected: Boolean) {
        // Records the headset state in the feature status, then notifies every status listener in
        // turn.
        mRtcFeatureStatus.headsetConnected = connected
        mStatusListeners.forEach {
            it.onHeadsetStateChanged(connected)
        }
    }
}
