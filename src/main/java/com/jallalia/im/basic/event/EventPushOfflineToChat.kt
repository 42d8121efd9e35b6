package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * The open chat chatId (of type) has pulled messages up to date: it shows them.
 */
class EventPushOfflineToChat(val chatId: Long, val type: IMConversationType, val date: Long)
