package com.jallalia.lib.im.http

import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 收藏. The callbacks are answered on the main thread.
 */
object CollectSocketApi {

    /** Adds content (of type, an IMElemType's type) sent by senderId in message msgId (0 for none). */
    fun collectAdd(senderId: Long, content: String, type: Int, msgId: Long): SocketDataBack<BeanFavorite> =
        sendBase64Task("/collect/add", hashMapOf("sender_id" to senderId, "content" to content, "type" to type, "msg_id" to msgId),
            BeanFavorite::class.java, true)

    fun collectAdd(senderId: Long, content: String, type: IMElemType, msgId: Long): SocketDataBack<BeanFavorite> =
        collectAdd(senderId, content, type.type, msgId)
}
