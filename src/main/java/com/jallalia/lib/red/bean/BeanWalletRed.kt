package com.jallalia.lib.red.bean

/**
 * One red packet record of the first wallet: the record (id), its packet (packetId; packetT 1
 * single, 3 lucky, 5 fixed), the amount (fen), when, how many of its parts were taken and its
 * status (3 expired).
 */
class BeanWalletRed(
    val id: Long = 0,
    val packetId: Long = 0,
    val packetT: Int = 0,
    val amount: Int = 0,
    val createTime: String = "",
    val packetRecv: Int = 0,
    val packetTotal: Int = 0,
    val status: Int = 0
)
