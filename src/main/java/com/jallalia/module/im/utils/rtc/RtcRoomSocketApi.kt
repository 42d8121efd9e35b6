package com.jallalia.module.im.utils.rtc

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.module.agora.bean.BeanAgoraToken

/**
 * 长连接接口: the rooms of calls started from the IM (1:1 voice or video, group voice). The
 * callbacks are answered on the main thread, as they open dialogs and call screens.
 */
object RtcRoomSocketApi {

    /** The room of a 1:1 voice call with chatId and this user's token for it. */
    fun rtcVoiceCall(chatId: Long): SocketDataBack<BeanAgoraToken> =
        sendBase64Task("/rtc/token", hashMapOf("chat_id" to chatId, "type" to 1), BeanAgoraToken::class.java, true)

    /** The room of a 1:1 video call with chatId, this user's token and the allowed length. */
    fun rtcVideoCall(chatId: Long): SocketDataBack<BeanAgoraToken> =
        sendBase64Task("/rtc/token", hashMapOf("chat_id" to chatId, "type" to 2), BeanAgoraToken::class.java, true)

    /**
     * The voice room of group groupId for the members ids (create: a new call, else the one that
     * is on); from says where the call was started ("plus", "person", "session").
     */
    fun getRtcRoom(groupId: Long, create: Boolean, from: String, ids: List<Long>): SocketDataBack<BeanRtcRoom> =
        sendBase64Task(
            "/rtc/group/room",
            hashMapOf("group_id" to groupId, "create" to create, "from" to from, "ids" to ids),
            BeanRtcRoom::class.java,
            true
        )
}
