package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * The body of a reply message (ReplyNew): replyContent the reply's text; senderId, sendType and
 * sendContent the message replied to (its sender, its type and its body); bigUrl and isDown for a
 * long reply, as in MsgText.
 */
open class MsgReplyNew(
    var replyContent: String? = "",
    var senderId: Long = 0,
    var sendType: IMElemType? = null,
    var sendContent: String? = ""
) {
    var bigUrl: String? = ""
    var isDown: Boolean? = null
}
