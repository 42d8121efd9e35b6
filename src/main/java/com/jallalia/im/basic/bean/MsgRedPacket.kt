package com.jallalia.im.basic.bean

/**
 * The body of a wallet red packet (CoinsRedNew, JxWalletRed): orderNo the packet's number, status
 * 1 open, 2 all taken, 3 expired; remark its greeting; groupPacketType 3 for a packet meant for one
 * member, receiverId that member; receiverStatus whether this user has taken from it.
 */
class MsgRedPacket(
    var orderNo: String = "",
    var status: Int = 0,
    var remark: String = "",
    var groupPacketType: Int = 0,
    var receiverId: Long = 0,
    var receiverStatus: Boolean = false
)
