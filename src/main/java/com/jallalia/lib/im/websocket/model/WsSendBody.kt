package com.jallalia.lib.im.websocket.model

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * A frame body of the IM websocket. Sent: id is the chat (the friend or the group; the user's own
 * id for requests), msgType what it is, token, data the content. Received, the server adds sendId
 * (the sender of a message), date (the server's time of it), and, in the answer to a sent frame,
 * code and msg.
 */
class WsSendBody<T> {
    var id: String? = null
    var msgType: IMConversationType? = null
    var token: String? = null
    var data: T? = null
    var sendId: Long = 0
    var date: Long = 0
    var code: Int = 0
    var msg: String? = null
}
