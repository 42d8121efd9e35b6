package com.jallalia.module.im.send

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.module.im.send.config.MessageBuilder

/**
 * Where sending a message starts: MessageClient.with(chatId, type).asImageMsg(json, o).send().
 */
object MessageClient {

    @JvmStatic
    fun with(chatId: Long, type: IMConversationType) = MessageBuilder(chatId, type)
}
