package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * Messages of the chats chatId (of type) were pulled after the user was offline; each tag holds
 * the chat and the date of its newest pulled message.
 */
class EventPushOffline(val chatId: List<Tag>, val type: IMConversationType) {
    class Tag(val chatId: Long, val date: Long)
}
