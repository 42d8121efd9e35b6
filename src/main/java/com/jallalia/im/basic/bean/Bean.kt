/*
 * Kotlin extensions and helpers that derive display and permission values from group, red-packet
 * and notice codes.
 */
package com.jallalia.im.basic.bean

import com.jallalia.lib.utlis.UserInfoUtils

/**
 * 群成员数设置为隐藏时返回空串，否则返回默认值
 */
inline fun IMBeanGroup.ifHideMemberCount(defaultValue: () -> String): String {
    return if (this.groupMemberCountHide == 1) {
        ""
    } else {
        defaultValue()
    }
}

//相册管理员能操作
fun IMBeanGroup.hasAlbumOperationPermission():Boolean {
    val userId = UserInfoUtils.getInstance().userId
    val isMyself = this.owner == userId
    val isManger = this.mangerIds?.contains(userId.toString()) ?: false
    // Permission is granted when albumAdminLimit is anything but 1, or when the current user is
    // the owner or listed in mangerIds. A null mangerIds counts as not a manager.
    return this.albumAdminLimit != 1 || isMyself || isManger
}

//计算当前的支付宝红包状态
val MsgAliPayRed.aliRedStatus: Int
    get() {
        // Codes 1, 2 and 3 pass through unchanged, and every other code, such as 0, reads as 1.
        return when (status) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            else -> {
                1
            }
        }
    }

@NoticeForConversationIcon
fun isNoticeForConversationIcon(notice: Int): Boolean {
    return notice == 1 || notice == 2
}
