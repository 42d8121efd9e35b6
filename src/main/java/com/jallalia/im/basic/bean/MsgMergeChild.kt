package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType
import java.io.Serializable

/**
 * One message of a forwarded chat history: its body and type as the message had them, who sent
 * it (id, icon, name) and when.
 */
class MsgMergeChild(
    var msg: String = "",
    var contentType: IMElemType = IMElemType.Text,
    var userId: Long = 0,
    var userIcon: String = "",
    var userName: String = "",
    var createTime: Long = 0
) : Serializable
