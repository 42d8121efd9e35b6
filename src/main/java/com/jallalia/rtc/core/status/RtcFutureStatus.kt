package com.jallalia.rtc.core.status

/**
 * The switches of one call: microphone, speaker, own camera, and whether a headset is on.
 */
class RtcFutureStatus(
    var microphone: FeatureStatus = FeatureStatus.ENABLED,
    var speakerphone: FeatureStatus = FeatureStatus.DISABLED,
    var camera: FeatureStatus = FeatureStatus.DISABLED,
) {
    var headsetConnected: Boolean = false

    fun isMicrophoneEnable() = microphone == FeatureStatus.ENABLED

    fun isSpeakerphoneEnable() = speakerphone == FeatureStatus.ENABLED

    fun isCameraEnable() = camera == FeatureStatus.ENABLED
}
