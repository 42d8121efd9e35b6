package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import org.jetbrains.anko.db.RowParser

/**
 * An im_conversation row (chatId, type, token, lastDbId, lastTime).
 */
class ConversationRowParser : RowParser<IMBeanConversation> {
    override fun parseRow(columns: Array<Any?>) = IMBeanConversation(
        chatId = columns.long(0),
        type = IMConversationType.convert(columns.int(1)),
        token = columns[2] as String?,
        lastDbId = columns.long(3),
        lastTime = columns.long(4)
    ).apply {
        // getPrivateConversation adds the friend's notice and the unread count
        if (columns.size > 6) {
            notice = columns.int(5)
            unReadCount = columns.int(6)
        }
    }
}
