package com.jallalia.lib.red.bean

/**
 * A group red packet of the first wallet that the user has not taken, as /packet/unreceive answers
 * it: its number, sender, kind (GROUP_NORMAL or GROUP_LUCK), title, amount (fen), when it was sent
 * (millis) and its status (1 may be opened, 2 taken, 3 all taken, 4 and 5 not for the user).
 */
class BeanUnreceivedCoinsRed(
    val requestId: Long = 0,
    val senderId: Long = 0,
    val packetT: String = "",
    val title: String = "",
    val amount: Long = 0,
    val createTime: Long = 0,
    var status: Int = 0
)
