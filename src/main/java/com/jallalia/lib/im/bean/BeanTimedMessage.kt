package com.jallalia.lib.im.bean

import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * A group's timed message as the server keeps it: task_id, who set it (sender_id), when it goes
 * out (send_time, in milliseconds) and the message it sends.
 */
class BeanTimedMessage(
    var task_id: Long = 0,
    var sender_id: Long = 0,
    var send_time: Long = 0,
    var message: Message = Message()
) {
    /** The message to send: contentType an IMElemType's type, msg its JSON body. */
    class Message(
        var contentType: Int = IMElemType.TextNew.type,
        var msg: String? = null
    )
}
