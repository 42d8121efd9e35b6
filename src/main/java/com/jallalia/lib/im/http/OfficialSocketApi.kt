package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * 长连接接口: 官方账号（客服）
 */
object OfficialSocketApi {

    /**
     * 首次进入客服的自动回复: the service's auto replies [{title, content}].
     */
    fun getServiceFirstAutoReply(): SocketDataBack<JsonElement> =
        sendBase64Task("/question/auto", hashMapOf(), JsonElement::class.java, true)

    /**
     * 客服关键字自动回复: the service's answer to a question, the reply's JSON {title, content}; code
     * 202 means it has no reply for it, 203 that the user was put through to an agent. The
     * callbacks are answered on the main thread.
     */
    fun getServiceAutoReplyKey(key: String): SocketDataBack<JsonElement> =
        sendBase64Task("/official/service/auto_reply_key", hashMapOf("key" to key), JsonElement::class.java, true)

    /**
     * 发送消息给客服: msg (a body of the IMElemType value contentType) to the agent staffId, 0 for
     * whoever answers; with the user's name and avatar, as IMApi.sendMsgToCustomer sends them.
     */
    fun sendToKf(msg: String, contentType: Int, staffId: Long): SocketDataBack<JsonElement> =
        sendBase64Task("/customer/send", hashMapOf(
            "msg" to msg, "contentType" to contentType, "customerNum" to staffId,
            "nickName" to (UserInfoUtils.getInstance().userInfo?.nickname ?: ""),
            "usericon" to (UserInfoUtils.getInstance().userInfo?.userIcon ?: "")
        ), JsonElement::class.java, true)
}
