package com.jallalia.im.basic.event

/**
 * The user asked to name the group chatId: the chat opens the input of the group's name.
 */
class EventGroupNameInput(val chatId: Long)
