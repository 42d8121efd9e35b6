package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanFriendApply
import org.jetbrains.anko.db.RowParser

/**
 * An im_friend_apply row, its columns in the order IMDBOpenHelper creates them.
 */
class FriendApplyRowParser : RowParser<IMBeanFriendApply> {
    override fun parseRow(columns: Array<Any?>) = IMBeanFriendApply(
        dbId = columns.long(0),
        contactId = columns.long(1),
        nickname = columns.string(2),
        createTime = columns.long(3),
        usericon = columns.string(4),
        status = columns.int(5),
        way = columns[6] as String? ?: "",
        readStatus = columns.int(7),
        requestType = columns.int(8),
        method = columns[9] as String? ?: "",
        whoShare = columns[10] as String?,
        bubbleId = columns.int(11)
    )
}
