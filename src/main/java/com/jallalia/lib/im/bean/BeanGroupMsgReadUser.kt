package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 * A member who has read a group message; hasCancel: the account is cancelled.
 */
class BeanGroupMsgReadUser(
    var avatar: String = "",
    @SerializedName("nickname")
    var nickName: String = "",
    @SerializedName("has_cancel")
    var hasCancel: Boolean = false,
    @SerializedName("user_id")
    var userId: Long = 0
)
