package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.MsgReplyNew

/**
 * The user tapped the quoted message of a reply in the chat chatId: the chat scrolls to it.
 */
class EventReplayTop(val chatId: Long, val reply: MsgReplyNew)
