package com.jallalia.im.basic.event

/**
 * The chat message stored as dbId is new or changed.
 */
class EventChatItemChanged(val dbId: Long)
