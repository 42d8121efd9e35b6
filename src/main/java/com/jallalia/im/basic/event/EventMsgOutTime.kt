package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * A sent message got no answer in time and is marked failed.
 */
class EventMsgOutTime(val dbId: Long, val chatId: Long, val type: IMConversationType)
