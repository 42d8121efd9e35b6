package com.jallalia.lib.red.bean

/**
 * What opening a red packet found: the packet's number, its sender and receiver, its status (1
 * open, 2 all taken, 3 expired), whether this user took from it, whether some is left (1), and the
 * chat (groupId, type 11 / 13) and fixation of the packet.
 */
class BeanRedStatusInfo(
    var redNo: String = "",
    var senderId: Long = 0,
    var receiverId: Long? = 0,
    var status: Int = 0,
    var hadGrabRp: Boolean = false,
    var hasLeft: Int = 0,
    var groupId: Long = 0,
    var type: Int = 0,
    var fixation: Int? = null
)
