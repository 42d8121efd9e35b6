package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 单聊/群聊历史消息, 用于补拉离线时间段内的消息
 * Each request goes out over the long socket on op 252; the reply's data is the Base64 text of a
 * JSON array of messages, each as the IM websocket delivers it. No data or an empty array reaches
 * onSuss as null (the page type is nullable for that): no messages are left, which is how the caller
 * ends a time segment.
 */
class ImOfflineApi {

    companion object {
        private val instance = lazy { ImOfflineApi() }
        fun getInstance(): ImOfflineApi = instance.value
    }

    /**
     * 单聊历史消息: 与 id 的会话中早于 end 的一页(30条, asc=false 时从新到老)
     */
    fun getSingleChatHistory(id: Long, end: Long, asc: Boolean): SocketDataBack<MutableList<JsonElement>?> {
        val map = hashMapOf<String, Any>("chat_id" to id, "end" to end, "asc" to asc)
        return send("/message/single/history", map)
    }

    /**
     * 群聊历史消息: 群 id 中从 start 到 end 之前的至多 size 条
     */
    fun getGroupChatHistory(id: Long, start: Long, end: Long, asc: Boolean, size: Int): SocketDataBack<MutableList<JsonElement>?> {
        val map = hashMapOf<String, Any>("group_id" to id, "start" to start, "end" to end, "asc" to asc, "size" to size)
        return send("/message/group/history", map)
    }

    private fun send(host: String, map: HashMap<String, Any>): SocketDataBack<MutableList<JsonElement>?> {
        val back = SocketDataBack<MutableList<JsonElement>?>()
        // An empty page, like no data, means no messages are left.
        sendBase64Task<MutableList<JsonElement>?>(host, map, object : TypeToken<MutableList<JsonElement>>() {}.type)
            .setOnSuss { list, msg -> back.onSuss?.invoke(list?.takeIf { it.isNotEmpty() }, msg) }
            .setOnFail { code, msg, data -> back.onFail?.invoke(code, msg, data) }
        return back
    }
}
