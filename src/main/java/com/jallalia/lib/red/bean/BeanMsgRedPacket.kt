package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A red packet just sent, handed back to the chat that sends its message: the chat (or group), the
 * order number, amount in fen, status, title, the user it is for and the group packet's type.
 */
class BeanMsgRedPacket(
    val groupOrChatId: Long,
    val orderNo: String,
    val amount: Int,
    val status: Int,
    val remark: String,
    val receiverId: Long,
    val receiver: String,
    val packetType: Int = 0,
) : Serializable
