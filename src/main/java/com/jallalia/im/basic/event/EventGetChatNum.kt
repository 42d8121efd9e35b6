package com.jallalia.im.basic.event

/**
 * The unread counts changed (a chat was read): listeners count them again.
 */
class EventGetChatNum
