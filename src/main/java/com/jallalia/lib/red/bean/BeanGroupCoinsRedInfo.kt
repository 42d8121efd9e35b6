package com.jallalia.lib.red.bean

/**
 * A red packet of the first wallet in full (RedSocketApi.getPackeRedDetail): its sender, amount
 * (fen), title, status (1 waiting, 2 taken, else expired) and who took it.
 */
class BeanGroupCoinsRedInfo(
    val senderId: Long = 0,
    val amount: Int = 0,
    val title: String = "",
    val status: Int = 0,
    val receivers: List<Receiver> = emptyList()
) {
    /** One taker: the name and picture are filled in from the contacts. */
    class Receiver(
        val receiverId: Long = 0,
        var receiverName: String = "",
        var receiveIcon: String = "",
        val receiveTime: String = "",
        val amount: Int = 0
    )
}
