package com.jallalia.im.basic.event

/**
 * The conversation list is to be read again (type 0: all of it).
 */
class EventConversationRefresh(val type: Int)
