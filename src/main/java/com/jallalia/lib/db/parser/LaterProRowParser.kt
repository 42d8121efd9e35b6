package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.enums.chat.IMConversationType
import org.jetbrains.anko.db.RowParser

/**
 * An im_later_process or im_at_message row (id, msgId, serverId, chatId, type, laterAddTime).
 */
class LaterProRowParser : RowParser<IMBeanLaterPro> {
    override fun parseRow(columns: Array<Any?>) = IMBeanLaterPro(
        msgDbId = columns.long(1),
        serverId = columns.long(2),
        chatId = columns.long(3),
        type = IMConversationType.convert(columns.int(4)),
        laterAddTime = columns.long(5)
    )
}
