package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * A message held a sensitive word and was not sent.
 */
class EventMsgSensitive(val dbId: Long, val chatId: Long, val type: IMConversationType)
