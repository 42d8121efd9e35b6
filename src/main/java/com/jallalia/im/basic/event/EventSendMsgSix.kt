package com.jallalia.im.basic.event

/**
 * The server answered code 6 to a single-chat message: it already holds that message, under
 * serVerId and date.
 */
class EventSendMsgSix(val chatId: Long, val serVerId: Long, val date: Long)
