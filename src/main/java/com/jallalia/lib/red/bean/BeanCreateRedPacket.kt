package com.jallalia.lib.red.bean

/**
 * A red packet the mo wallet created (/mo_wallet/singleRedPacket/create): its order number, amount
 * in fen, status, title (remark) and the user it is for.
 */
class BeanCreateRedPacket(
    val orderNo: String = "",
    val amount: Int = 0,
    val status: Int = 0,
    val remark: String = "",
    val receiverId: Long = 0,
    val receiver: String = "",
    val groupId: Long = 0,
    val packetType: Int = 0,
)
