package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * A conversation (im_conversation): the chat, the token the server gave it for sending, and its
 * last message (lastDbId, lastTime; 0 when it has none).
 */
class IMBeanConversation(
    var chatId: Long = 0,
    var type: IMConversationType = IMConversationType.Single,
    var token: String? = null,
    var lastDbId: Long = 0,
    var lastTime: Long = 0
) {
    /** The chat's id under the name the contact's side of a conversation goes by. */
    val contactId: Long get() = chatId

    /** The friend's notice setting (1, 2: no alerts). */
    var notice: Int = 0

    var unReadCount: Int = 0

    /** Unread messages of the customer service. */
    var unReadCountCustomer: Int = 0
}
