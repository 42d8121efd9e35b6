package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import org.jetbrains.anko.db.RowParser

/**
 * An im_group_member row (id, groupId, contactId, remark).
 */
class GroupMemberRemarkRowParser : RowParser<IMBeanGroupMemberRemark> {
    override fun parseRow(columns: Array<Any?>) = IMBeanGroupMemberRemark(
        dbId = columns.long(0),
        groupId = columns.long(1),
        contactId = columns.long(2),
        remark = columns.string(3)
    )
}
