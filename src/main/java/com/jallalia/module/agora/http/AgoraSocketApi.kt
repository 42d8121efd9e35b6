package com.jallalia.module.agora.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.module.agora.bean.BeanAgoraToken
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 长连接接口: 通话的媒体房间
 */
object AgoraSocketApi {

    private const val cmdOP = 252
    private const val outTimer = 15000L
    private val gson = Gson()

    /**
     * The room of the 1:1 call with chatId and this user's token for it; type 1 voice, 2 video.
     */
    fun getAgoraToken(chatId: Long, type: Int): SocketDataBack<BeanAgoraToken> {
        val back = SocketDataBack<BeanAgoraToken>()
        val map = hashMapOf<String, Any>("chat_id" to chatId, "type" to type)
        val taskWrapper = BaseTaskWrapper("/rtc/token", map, outTimer, cmdOP, false)
        taskWrapper.setOnSuss { data, msg ->
            if (data !is JsonElement || data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return@setOnSuss
            }
            try {
                val s = String(Base64Utils.decode(data.asString), Charsets.UTF_8)
                back.onSuss?.invoke(gson.fromJson(s, BeanAgoraToken::class.java), msg)
            } catch (e: Exception) {
                Mloger.e("长连接消息解析失败$e")
                back.onFail?.invoke(-1000, HttpCons.ERROR_NET, null)
            }
        }.setOnFail { code, msg, data ->
            back.onFail?.invoke(code, msg, data as? JsonElement)
        }
        SocketClient.sendTask(taskWrapper)
        return back
    }
}
