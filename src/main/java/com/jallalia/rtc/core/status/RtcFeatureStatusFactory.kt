package com.jallalia.rtc.core.status

object RtcFeatureStatusFactory {
    // A voice call starts on the earpiece with the microphone on
    fun createWithVoice() = RtcFutureStatus()

    // A video call starts on the speaker with the camera on
    fun createWithVideo() = RtcFutureStatus(speakerphone = FeatureStatus.ENABLED, camera = FeatureStatus.ENABLED)
}
