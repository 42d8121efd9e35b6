package com.jallalia.im.basic.event

/**
 * A message of the chat chatId was deleted: id is its local dbId when type is 1, its serverId when
 * type is 2.
 */
class EventChatDelMsg(val chatId: Long, val id: Long, val type: Int)
