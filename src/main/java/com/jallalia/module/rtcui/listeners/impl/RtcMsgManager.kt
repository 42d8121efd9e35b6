/*
 * Turns each call event this side reports into one outgoing call message, or only a log line,
 * through a fixed path: send builds the BeanRtcMsg and picks the message kind, and sendMessage
 * stores it locally and hands it to the websocket sender. Room, token and call id default to the
 * base class's mRoomId, mToken and mRtcId, so a call passes only the values that differ. update
 * forwards all four values to the base class and also keeps the chat id in mLastChatId, which
 * outlives the call so quick replies can still find the chat.
 */
package com.jallalia.module.rtcui.listeners.impl

import android.app.Activity
import android.content.Intent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

/**
 * Sends the call signals as call messages (BeanRtcMsg JSON, IMElemType Call, CallVideo or
 * GroupCall) over the IM websocket; each is kept in the chat as the call's record. Signals go out
 * only for what this side did: what the other side did came in as its own message.
 */
class RtcMsgManager : AbstractRtcMsgManager() {

    // The chat of the last call, for a reply written after it ended
    private var mLastChatId = 0L

    /**
     * Keeps chatId after the call so that quickReply and goQuickReply can fall back to it when
     * mChatId is 0.
     */
    override fun update(chatId: Long, roomId: String, rtcId: String, token: String) {
        super.update(chatId, roomId, rtcId, token)
        mLastChatId = chatId
    }

    /**
     * The type string becomes an RTCType, which decides in send both the element type and whether
     * the message goes to a group or a single chat.
     */
    override fun sendRtcInvite(chatId: Long, roomInfo: BeanRoomInfo?, type: String) {
        send(chatId, RtcMsgCons.RTC_CALLER_INVITE, RTCType.from(type))
    }

    /**
     * The ring state travels inverted in isMute: a ringing callee sends isMute false, a silenced
     * one sends true.
     */
    override fun sendRingStatusMsg(chatId: Long, isRing: Boolean, rtcType: RTCType) {
        send(chatId, RtcMsgCons.RTC_CALLEE_RING_STATUS, rtcType, isMute = !isRing)
    }

    /**
     * Only the caller sends the cancel, and it carries the rtcId passed in rather than the stored
     * one.
     */
    override fun cancelRtc(chatId: Long, isCaller: Boolean, rtcId: String, token: String, type: String) {
        if (isCaller) send(chatId, RtcMsgCons.RTC_CANCEL, RTCType.from(type), rtcId = rtcId)
    }

    override fun refuseRtc(chatId: Long, rtcId: String, type: String) {
        // A refusal that came in for a call no longer in progress is not answered
        if (rtcId == mRtcId) send(chatId, RtcMsgCons.RTC_REFUSE, RTCType.from(type), rtcId = rtcId)
    }

    /**
     * The busy reply carries an empty room and token, so it does not pass on the values of the
     * call this side is already in.
     */
    override fun onRtcBusyLine(chatId: Long, isCaller: Boolean, rtcId: String, type: String) {
        // The callee answers an invite it cannot take; the caller only hears it
        if (!isCaller) send(chatId, RtcMsgCons.RTC_CALLEE_BUSY, RTCType.from(type), rtcId = rtcId, room = "", token = "")
    }

    override fun onCalleeRefuseRtc(chatId: Long, rtcId: String, type: String) {
        Mloger.d("Rtc callee $chatId refused $rtcId")
    }

    override fun onCalleeAcceptInvite(chatId: Long, rtcType: RTCType) {
        send(chatId, RtcMsgCons.RTC_CALLEE_ACCEPT, rtcType)
    }

    override fun onJoinRoom(chatId: Long, isCaller: Boolean, rtcType: RTCType) {
        send(chatId, RtcMsgCons.RTC_JOINED_ROOM, rtcType)
    }

    /**
     * Only the side that hung up records the end, with time as the call length; the other side's
     * end arrives as its own message.
     */
    override fun onRtcEnd(chatId: Long, bySelf: Boolean, isCaller: Boolean, time: Long, rtcType: RTCType) {
        if (bySelf) send(chatId, RtcMsgCons.RTC_END_AFTER_CONNECTED, rtcType, time = time)
    }

    override fun onRtcError(chatId: Long, rtcType: RTCType, fromSelf: Boolean) {
        if (fromSelf) send(chatId, RtcMsgCons.RTC_INTERRUPTED_BY_ERROR, rtcType)
    }

    override fun onRtcInviteTimeout(chatId: Long, isCaller: Boolean, rtcType: RTCType) {
        // Both sides count the minute; the caller's record tells the callee of the missed call
        if (isCaller) send(chatId, RtcMsgCons.RTC_INVITE_TIMEOUT, rtcType)
    }

    override fun interruptByOtherApp(chatId: Long, isVoice: Boolean, isGroup: Boolean) {
        Mloger.d("Rtc call with $chatId interrupted by a phone call")
    }

    override fun notifyWhenCallerCancel(chatId: Long, callerId: Long, isVoice: Boolean, isGroup: Boolean) {
        Mloger.d("Rtc caller $callerId cancelled the call in $chatId")
    }

    /**
     * True while the lock screen is the top activity.
     */
    override fun isScreenPwd(): Boolean = AppManager.getInstance().topActivity() is ScreenPwdActivity

    /**
     * Sends text as a plain text message to the current chat, or to the last one after the call
     * ended. Nothing goes out when neither id is known (0) or when the call is a group call.
     * Example: mChatId 0 and mLastChatId 42 send to chat 42.
     */
    override fun quickReply(text: String) {
        val chatId = if (mChatId != 0L) mChatId else mLastChatId
        if (chatId == 0L || mIsGroup) return
        val content = JsonUtils.getJsonStr(mapOf("content" to text))
        sendMessage(chatId, IMConversationType.Single, IMElemType.TextNew, content)
    }

    /**
     * Opens the chat screen by class name rather than by class. resolveActivity returns null when
     * no such activity is in the app, and then nothing opens. Unlike quickReply, group chats open
     * too.
     */
    override fun goQuickReply(activity: Activity) {
        val chatId = if (mChatId != 0L) mChatId else mLastChatId
        if (chatId == 0L) return
        val intent = Intent().setClassName(activity, "com.jallalia.module.im.ui.chat.ChatActivity")
        intent.setExtraId(chatId)
        intent.setExtraType(if (mIsGroup) IMConversationType.Group else IMConversationType.Single)
        if (activity.packageManager.resolveActivity(intent, 0) != null) activity.startActivity(intent)
    }

    override fun closeRtcOptions(isVoiceRtc: Boolean) {
        Mloger.d("Rtc close ${if (isVoiceRtc) "voice" else "video"} call options")
    }

    /**
     * Only VOICE_GROUP counts as a group call: it carries the member ids joined by commas and goes
     * to a Group conversation. VIDEO becomes CallVideo and every other type becomes Call. voiceLen
     * is -1 when RtcStarer has no chat status.
     */
    private fun send(
        chatId: Long,
        status: Int,
        rtcType: RTCType,
        rtcId: String = mRtcId,
        time: Long = 0,
        isMute: Boolean = false,
        room: String = mRoomId,
        token: String = mToken,
    ) {
        val isGroup = rtcType == RTCType.VOICE_GROUP
        val msg = BeanRtcMsg(
            room = room, token = token, status = status, time = time, rtcId = rtcId,
            ids = if (isGroup) mMemberIds.joinToString(",") else "",
            voiceLen = RtcStarer.chatStatus?.voiceLen ?: -1L, isMute = isMute, selfId = mMyUid
        )
        val elemType = when (rtcType) {
            RTCType.VIDEO -> IMElemType.CallVideo
            RTCType.VOICE_GROUP -> IMElemType.GroupCall
            else -> IMElemType.Call
        }
        Mloger.d("Rtc send $msg to $chatId")
        sendMessage(chatId, if (isGroup) IMConversationType.Group else IMConversationType.Single, elemType, JsonUtils.getJsonStr(msg))
    }

    /**
     * The message is first written to the local database as sent by this user and stamped with
     * server time. The row id it gets back is kept on the message before the websocket sender
     * takes it.
     */
    private fun sendMessage(chatId: Long, type: IMConversationType, elemType: IMElemType, content: String) {
        val message = IMBeanMessage(
            chatId = chatId, contactId = mMyUid, type = type, msg = content, isSelf = true,
            contentType = elemType, createTime = TimeUtils.getServerMillis()
        )
        message.dbId = IMManagerExt.getInstance().messageManager.createMessage(message)
        ChatMsgManager2(chatId, type).sendMessage(message)
    }
}
