package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 官方账号（客服）
 */
object OfficialSocketApi {

    /**
     * 客服关键字自动回复: the service's answer to a question, the reply's JSON {title, content}; code
     * 202 means it has no reply for it. The callbacks are answered on the main thread.
     */
    fun getServiceAutoReplyKey(key: String): SocketDataBack<JsonElement> =
        sendBase64Task("/official/service/auto_reply_key", hashMapOf("key" to key), JsonElement::class.java, true)
}
