package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * A message for the notification bar: its chat (chatId, type), sender, kind, body, whether it is
 * the user's own and its summary; online: it came over the live connection (false: pulled later).
 */
class BeanPushNotice(
    val chatId: Long,
    val sender: Long,
    val type: IMConversationType,
    val contentType: IMElemType,
    val msg: String,
    val isSelf: Boolean,
    val summary: String,
    val online: Boolean = true,
)
