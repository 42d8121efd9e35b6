package com.jallalia.module.gvoice

import android.content.Context
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

/**
 * Holds the TRTC engine for calls: enters and leaves the room (the room's token is the user's
 * signature), and switches the microphone and the speaker.
 */
class TVoiceManager private constructor() {
    private var mContext: Context? = null
    private var mEngine: TRTCCloud? = null

    fun init(context: Context) {
        mContext = context.applicationContext
        mEngine = TRTCCloud.sharedInstance(mContext)
    }

    /** The engine; taken on the app's context when init has not run yet. */
    fun getVoiceEngine(): TRTCCloud? {
        if (mEngine == null) init(mContext ?: BaseApp.instance())
        return mEngine
    }

    /** 0 when the engine was asked to enter the room; -1 without a room name or an engine. */
    fun enterRoom(room: String, token: String): Int {
        val engine = getVoiceEngine() ?: return -1
        if (room.isEmpty()) return -1
        val params = TRTCCloudDef.TRTCParams().apply {
            sdkAppId = SDK_APP_ID
            userId = (UserInfoUtils.getInstance().userId ?: 0L).toString()
            userSig = token
            strRoomId = room
        }
        engine.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH)
        engine.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
        return 0
    }

    /** 0 when the engine was asked to leave the room; -1 without an engine. */
    fun exitRoom(): Int {
        val engine = mEngine ?: return -1
        engine.stopLocalAudio()
        engine.exitRoom()
        return 0
    }

    fun enableMicrophone(enable: Boolean) {
        getVoiceEngine()?.muteLocalAudio(!enable)
    }

    fun enableSpeakerphone(enable: Boolean) {
        getVoiceEngine()?.setAudioRoute(
            if (enable) TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER else TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE
        )
    }

    companion object {
        // The app's TRTC application id (a placeholder: the stand-in engine takes any)
        private const val SDK_APP_ID = 0

        private val mInstance by lazy { TVoiceManager() }

        @JvmStatic
        fun getInstance() = mInstance
    }
}
