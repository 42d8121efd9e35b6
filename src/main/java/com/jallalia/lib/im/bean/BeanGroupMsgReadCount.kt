package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

/**
 * How many members have read one group message (messageId, its serverId) of the total who can.
 */
class BeanGroupMsgReadCount(
    @SerializedName("msg_id")
    var messageId: Long = 0,
    var read: Int = 0,
    var total: Int = 0
)
