package com.jallalia.module.rtcui.listeners

import android.app.Activity
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType

/**
 * Sends the call signals to the other side (and records the call in the chat): what this side
 * did, and what became of the call. update() gives it the call in progress.
 */
interface IRtcMsgManager {
    fun update(chatId: Long, roomId: String, rtcId: String, token: String)

    fun updateMembers(memberIds: MutableList<Long>)

    fun reset()

    /** The caller invites chatId into the room; type is RTCType.type. */
    fun sendRtcInvite(chatId: Long, roomInfo: BeanRoomInfo?, type: String)

    /** The callee tells the caller whether its phone rings (isRing) or is silent. */
    fun sendRingStatusMsg(chatId: Long, isRing: Boolean, rtcType: RTCType)

    /** The caller cancelled the call (isCaller), or the callee heard that the caller did. */
    fun cancelRtc(chatId: Long, isCaller: Boolean, rtcId: String, token: String, type: String)

    fun cancelRtc(chatId: Long, isCaller: Boolean, rtcId: String, type: String) =
        cancelRtc(chatId, isCaller, rtcId, "", type)

    /** The callee refused the call. */
    fun refuseRtc(chatId: Long, rtcId: String, type: String)

    /** The callee is busy (isCaller false: this side answers busy; true: the caller heard it). */
    fun onRtcBusyLine(chatId: Long, isCaller: Boolean, rtcId: String, type: String)

    /** The caller heard that the callee refused. */
    fun onCalleeRefuseRtc(chatId: Long, rtcId: String, type: String)

    fun onCalleeAcceptInvite(chatId: Long, rtcType: RTCType)

    fun onJoinRoom(chatId: Long, isCaller: Boolean, rtcType: RTCType)

    /** The call ended after time seconds; bySelf when this side hung up. */
    fun onRtcEnd(chatId: Long, bySelf: Boolean, isCaller: Boolean, time: Long, rtcType: RTCType = RTCType.VOICE_GROUP)

    /** The call broke: fromSelf when this side could not join or connect. */
    fun onRtcError(chatId: Long, rtcType: RTCType, fromSelf: Boolean)

    fun onRtcInviteTimeout(chatId: Long, isCaller: Boolean, rtcType: RTCType)

    /** Another app (a phone call) took the call over. */
    fun interruptByOtherApp(chatId: Long, isVoice: Boolean, isGroup: Boolean)

    fun notifyWhenCallerCancel(chatId: Long, callerId: Long, isVoice: Boolean, isGroup: Boolean)

    /** Whether the app lock screen is up (then no float and no ring). */
    fun isScreenPwd(): Boolean

    /** Sends text as a chat message to the other side of the call. */
    fun quickReply(text: String)

    /** Opens the chat with the other side of the call, to write a reply. */
    fun goQuickReply(activity: Activity)

    /** Closes what the chat offers for calls of this kind. */
    fun closeRtcOptions(isVoiceRtc: Boolean)
}
