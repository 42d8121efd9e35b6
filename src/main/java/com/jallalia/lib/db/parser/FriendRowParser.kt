package com.jallalia.lib.db.parser

import com.jallalia.im.basic.bean.IMBeanFriend
import org.jetbrains.anko.db.RowParser

/**
 * An im_friend row, its columns in the order IMDBOpenHelper creates them.
 */
class FriendRowParser : RowParser<IMBeanFriend> {
    override fun parseRow(columns: Array<Any?>) = IMBeanFriend(
        friendId = columns.long(0),
        remark = columns.string(1),
        account = columns.string(2),
        nickname = columns.string(3),
        usericon = columns.string(4),
        gender = columns.int(5),
        relation = columns.int(6) == 1,
        updatetime = columns.long(7),
        screen = columns.int(8),
        destroy = columns.int(9),
        clearUpdateTime = columns.long(10),
        clearTime = columns.int(11),
        clearSwitch = columns.int(12),
        riskStatus = columns.int(13),
        riskTime = columns.long(14),
        isblack = columns.int(15),
        privateConversation = columns.int(16),
        privateTime = columns.long(17),
        loveStar = columns.long(18),
        vip = columns.int(19),
        vipExpireTime = columns.long(20),
        vipColor = columns.int(21),
        vipExperience = columns[22] as String?,
        pendantId = columns.int(23),
        concealAccount = columns.int(24),
        signType = columns.int(25),
        lPunishment = columns.int(26),
        rPunishment = columns.int(27),
        remarkIcon = columns.string(28),
        logOut = columns.int(29),
        notice = columns.int(30),
        top = columns.int(31)
    )
}
