/*
 * Sends account-level requests, real-name verification and friend search, over the IM web socket.
 * Each request is a WsSendBody addressed with the current user's id and token. Both requests build
 * their payload and pass through sendWsSendBody, which serializes with sendGson and sends under
 * opMsgSend tagged with seq. A sequence timer starts only when the socket reports the send as
 * accepted.
 */
package com.jallalia.lib.im.websocket.send

import com.jallalia.im.basic.bean.BeanIdentityVerify
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsPhone
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.UserInfoUtils

object CommonSendManager {

    //// 实名认证
    fun sendRealNameAuth(seq: Long, identity: String, name: String): Boolean {
        return sendWsSendBody(
            seq, WsMsg<String>().apply {
                // The identity and name are serialized to a JSON string placed in msg, so the sent
                // frame carries this JSON as an escaped string inside the body.
                msg = JsonUtils.getJsonStr(BeanIdentityVerify(identity, name))
            },
            IMConversationType.IdentityVerify
        )
    }

    //搜索好友
    fun searchFriend(seq: Long, phone: String): Boolean {
        return sendWsSendBody(seq, WsPhone(phone), IMConversationType.SearchFriend)
    }

    /**
     * The return value is the socket's send result. When it is false, no sequence timer exists for
     * seq.
     */
    fun sendWsSendBody(seq: Long, any: Any, type: IMConversationType): Boolean {
        val wsSendBody = WsSendBody<Any>().apply {
            // id is the user's own id here, whereas chat sends use the peer's chatId.
            id = "${UserInfoUtils.getInstance().userId}"
            token = UserInfoUtils.getInstance().getTokenId()
            msgType = type
            data = any
        }
        val content = JsonUtils.sendGson.toJson(wsSendBody)
        val sendMsg = IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, content, seq)
        if (sendMsg) {
            SendOutTimerManager.getInstance().startSequenceTimer(seq)
        }
        return sendMsg
    }


}
