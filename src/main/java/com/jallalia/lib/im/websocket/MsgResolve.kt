package com.jallalia.lib.im.websocket

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.im.basic.event.EventSearchFriend
import com.jallalia.im.basic.event.EventSearchFriendError

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventWebOutLogin
import com.jallalia.im.basic.event.EventLogin
import com.jallalia.im.basic.event.EventSendMsgSix
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.mo.EventWsResponse
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.im.websocket.send.SendOutTimerManager
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.tencent.mars.xlog.Mloger

/**
 * Reads the frames that come in on the IM websocket.
 */
object MsgResolve {

    fun fromBodyReceiveJson(json: JsonElement): WsSendBody<JsonElement> =
        JsonUtils.defaultGson.fromJson(json, object : TypeToken<WsSendBody<JsonElement>>() {}.type)

    /**
     * One frame: the auth answer is posted as EventLogin, the heartbeat answer goes to
     * HeartBeatManager, the answer to a sent frame to its sender (by seq), and a pushed message is
     * stored unread.
     */
    fun resolve(op: WSEnum?, seq: Long, body: String) {
        val json = try {
            JsonParser.parseString(body)
        } catch (e: Exception) {
            Mloger.e("IM frame body unreadable op:$op seq:$seq $body")
            return
        }
        when (op) {
            WSEnum.opAuthReply -> {
                val answer = fromBodyReceiveJson(json)
                EventBusUtils.post(EventLogin(answer.code, answer.msg ?: ""))
            }
            WSEnum.opHeartbeatReply -> HeartBeatManager.getInstance().onReply()
            // 200: the web client was signed out
            WSEnum.opWebOutLoginReply -> EventBusUtils.post(EventWebOutLogin(if (fromBodyReceiveJson(json).code == 200) 1 else 0))
            WSEnum.opMsgSendReply -> answer(seq, fromBodyReceiveJson(json))
            WSEnum.opMsgReceive -> fromBodyReceiveJson(json).let { body ->
                if (!IMFriendsManager.getInstance().receiveFriendFrame(body)) MakeMsg().dealWithWsBody(body, true, true) {}
            }
            else -> Mloger.d("IM frame not handled op:$op seq:$seq")
        }
    }

    /**
     * The server's answer to the frame sent with seq. A chat message (seq is its dbId) is marked
     * sent with the server's id and date on code 200, or 6 (the server already had it), and failed
     * on any other code; its sender hears of it through EventChatMsg, or EventSendMsgSix for a
     * single-chat code 6. Other requests are answered with EventWsResponse.
     */
    private fun answer(seq: Long, body: WsSendBody<JsonElement>) {
        // A chat frame's timer is started on the main thread after the frame went out, so it is
        // stopped there too, after it started.
        mLaunchJob(mMain) { SendOutTimerManager.getInstance().cancelTimer(seq) }
        val type = body.msgType
        if (type == IMConversationType.SearchFriend) {
            EventBusUtils.post(
                if (body.code == 200) EventSearchFriend(seq, body.data?.takeIf { it.isJsonObject }?.let { JsonUtils.defaultGson.fromJson(it, IMBeanFriend::class.java) })
                else if (body.code == 404) EventSearchFriend(seq, null) else EventSearchFriendError(seq, body.msg ?: "")
            )
            return
        }
        if (type != IMConversationType.Single && type != IMConversationType.Group) {
            EventBusUtils.post(EventWsResponse(seq, body.code, body.msg ?: "", body.data))
            return
        }
        val serverId = body.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("msgId")?.asLong ?: 0L
        val messageManager = IMManagerExt.getInstance().messageManager
        if (body.code == 200 || body.code == 6) {
            messageManager.updateMessageInfo(seq, SendStatus.sendSuss, body.date, null, null, serverId)
            if (body.code == 6 && type == IMConversationType.Single) {
                EventBusUtils.post(EventSendMsgSix(body.id?.toLongOrNull() ?: 0L, serverId, body.date))
            } else {
                EventBusUtils.post(EventChatMsg(seq, serverId, body.date, body.code, SendStatus.sendSuss, body.msg ?: ""))
            }
        } else {
            messageManager.updateMessageInfo(seq, SendStatus.sendFail)
            EventBusUtils.post(EventChatMsg(seq, serverId, body.date, body.code, SendStatus.sendFail, body.msg ?: ""))
        }
    }
}
