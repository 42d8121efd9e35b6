package com.jallalia.im.basic.bean

import com.jallalia.utlis.TimeUtils

/**
 * A friend request as the im_friend_apply table keeps it; dbId is its row id.
 */
class IMBeanFriendApply(
    var dbId: Long = 0,
    var contactId: Long = 0,
    var nickname: String = "",
    var usericon: String = "",
    var createTime: Long = 0,
    var status: Int = 0,
    var way: String = "",
    //1 未读，0 已读
    var readStatus: Int = 0,
    var requestType: Int = 0,
    var method: String = "",
    var whoShare: String? = "",
    var bubbleId: Int = 0,
    // the list row kind: -1 a section header whose title is nickname, 0 a request
    var type: Int = 0
) {
    // A request sent 3 or more whole days ago (server time) has expired.
    fun day3check(): Boolean = (TimeUtils.getServerMillis() - createTime) / DAY >= 3

    companion object {
        private const val DAY = 86400000L
    }
}
