package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanGroup
import org.jetbrains.anko.db.RowParser

/**
 * An im_group row, its columns in the order IMDBOpenHelper creates them. memberIds is kept as
 * comma-separated text.
 */
class GroupRowParser : RowParser<IMBeanGroup> {
    override fun parseRow(columns: Array<Any?>) = IMBeanGroup().apply {
        id = columns.long(0)
        groupname = columns.string(1)
        groupicon = columns.string(2)
        owner = columns.long(3)
        status = columns.int(4)
        top = columns.int(5)
        notice = columns.int(6)
        killStatus = columns.int(7)
        peoplenum = columns.int(8)
        protect = columns.int(9)
        memberIds = (columns[10] as String?)?.let { ids ->
            ids.split(",").mapNotNullTo(ArrayList()) { it.toLongOrNull() }
        }
        memberName = columns.string(11)
        bannedReason = columns.string(12)
        bannedTime = columns.long(13)
        mangerIds = columns[14] as String?
        autoRed = columns.int(15)
        destroy = columns.int(16)
        screen = columns.int(17)
        last_clear = columns.long(18)
        timer_clear = columns.int(19)
        timeTime = columns.int(20)
        showRedAmount = columns.int(21)
        hasGroupDes = columns.int(22)
        hasGroupClr = columns.int(23)
        ourPay = columns.int(24)
        cloudPay = columns.int(25)
        unRecvPacket = columns.int(26)
        isManager = columns.int(27)
        current_am = columns.int(28)
        time_am = columns.long(29)
        account = columns.string(30)
        superTag = columns.int(31)
        superExpired = columns.long(32)
        dismissStatus = columns.int(33)
        managerAuthority = columns.string(34)
        shutUp = columns.int(35)
        shutUpTime = columns.long(36)
        punishment = columns.int(37)
        knowledge = columns.int(38)
        nameUpdate = columns.int(39)
        groupMemberCountHide = columns.int(40)
        albumAdminLimit = columns.int(41)
        maxNumber = columns.int(42)
        superMaxNumber = columns.int(43)
        messageInterval = columns.int(44)
        showGroupMember = columns.int(45)
        showGroupMemberCount = columns.int(46)
    }
}
