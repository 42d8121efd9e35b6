package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * What the open-packet dialog shows: type 11 single / 13 group, the sender, the packet and its
 * status, and for the mo wallet isMoRed.
 */
class BeanRedDialogInfo(
    var type: Int,
    var senderId: Long,
    var groupId: Long?,
    var redId: String,
    var redStatus: Int,
    var redTitle: String,
    var fixation: Int? = null,
    var packetType: Int? = null,
    var senderHeadImage: String? = null,
    var sender: String? = null,
    var receiverId: Long? = null,
    var receiver: String? = null,
    var isMoRed: Boolean = false
) : Serializable
