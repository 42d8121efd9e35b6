package com.jallalia.im.basic.event

/**
 * The count of unread messages changed: num unread; isCurrentPrivate: counted over the secret
 * conversations.
 */
class EventChatNumChange(val num: Int, val isAll: Boolean, val isCurrentPrivate: Boolean = false)
