package com.jallalia.module.gvoice

import com.jallalia.rtc.core.status.RtcFeatureStatusFactory
import com.jallalia.rtc.core.status.RtcFutureStatus

/**
 * A 1:1 video call: the voice call's room and switches on the same engine, with the camera on.
 */
class RtcVideoChat : RtcVoiceChat() {

    override fun initRtcFutureStatus(): RtcFutureStatus {
        return RtcFeatureStatusFactory.createWithVideo()
    }

    /** Front to back and back again. */
    override fun switchCamera() {
        TVoiceManager.getInstance().getVoiceEngine()?.switchCamera()
    }
}
