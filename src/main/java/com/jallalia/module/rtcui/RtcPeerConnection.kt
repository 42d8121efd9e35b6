package com.jallalia.module.rtcui

import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus

/**
 * The data of the call in progress: who with, which room, which side, how long it may last
 * (voiceLen seconds, -1 for no limit) and the step it is at.
 */
class RtcPeerConnection(
    @JvmField val chatId: Long,
    @JvmField val isCaller: Boolean,
    @JvmField val room: String,
    @JvmField val token: String,
    @JvmField val rtcId: String,
    @JvmField val rtcType: RTCType,
    @JvmField val voiceLen: Long = -1L,
) {
    // Read both as curStatus and as getCurStatus()
    @JvmField
    var curStatus: RtcStatus? = null

    @JvmField
    var lastStatus: RtcStatus? = null

    fun getCurStatus(): RtcStatus? = curStatus

    fun isCaller(): Boolean = isCaller

    val isVoiceRtc: Boolean get() = rtcType != RTCType.VIDEO

    val isGroupRtc: Boolean get() = rtcType == RTCType.VOICE_GROUP

    fun updateStatus(status: RtcStatus) {
        if (status == curStatus) return
        lastStatus = curStatus
        curStatus = status
    }

    override fun toString() =
        "RtcPeerConnection(chatId=$chatId, isCaller=$isCaller, room=$room, rtcId=$rtcId, rtcType=$rtcType, voiceLen=$voiceLen, curStatus=$curStatus)"
}
