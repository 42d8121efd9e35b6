package com.jallalia.lib.im.websocket.model

import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * The body of a chat message on the IM websocket: its content type and content (text, or a
 * payload as JSON text); bubbleId, destroy (burn-after-reading seconds), msgId the server id when
 * the message was already sent once, stage the sending stage.
 */
class WsMsg<T>(
    var type: IMElemType? = null,
    var msg: T? = null
) {
    var bubbleId: Int = 0
    var destroy: Int = 0
    var msgId: Long = 0
    var stage: Int = 0
}
