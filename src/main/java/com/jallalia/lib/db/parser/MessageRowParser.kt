package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import org.jetbrains.anko.db.RowParser

/**
 * An im_message row, its columns in the order IMDBOpenHelper creates them; the enums are kept as
 * their codes.
 */
class MessageRowParser : RowParser<IMBeanMessage> {
    override fun parseRow(columns: Array<Any?>) = IMBeanMessage(
        dbId = columns.long(0),
        chatId = columns.long(1),
        contactId = columns.long(2),
        serverId = columns.long(3),
        type = IMConversationType.convert(columns.int(4)),
        msg = columns.string(5),
        extra = columns[6] as String?,
        isSelf = columns.int(7) == 1,
        contentType = IMElemType.convert(columns.int(8)),
        createTime = columns.long(9),
        sendStatus = SendStatus.convert(columns.int(10)),
        readStatus = columns.int(11),
        msgChildType = (columns[12] as Long?)?.let { IMElemType.convert(it.toInt()) },
        bubbleId = columns.int(13),
        destroy = columns.int(14),
        lookTime = columns.long(15),
        delStatus = columns.int(16)
    ).apply {
        readCount = columns.int(17)
        totalUserCount = columns.int(18)
    }
}
