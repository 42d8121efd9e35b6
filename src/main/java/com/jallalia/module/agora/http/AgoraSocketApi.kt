package com.jallalia.module.agora.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.module.agora.bean.BeanAgoraToken

/**
 * 长连接接口: 通话的媒体房间
 */
object AgoraSocketApi {

    /**
     * The room of the 1:1 call with chatId and this user's token for it; type 1 voice, 2 video.
     */
    fun getAgoraToken(chatId: Long, type: Int): SocketDataBack<BeanAgoraToken> =
        sendBase64Task("/rtc/token", hashMapOf("chat_id" to chatId, "type" to type), BeanAgoraToken::class.java)
}
