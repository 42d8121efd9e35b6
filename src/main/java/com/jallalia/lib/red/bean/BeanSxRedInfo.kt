package com.jallalia.lib.red.bean

/**
 * A red packet of the first wallet as /packet/query answers it; status its state name. Its sender,
 * amount (fen), title, number of parts, when it was made and who took what.
 */
class BeanSxRedInfo(
    var status: String = "",
    val senderId: Long = 0,
    val amount: Int = 0,
    val title: String = "",
    val packetCount: Int = 0,
    val createDateTime: String = "",
    var receivers: List<Receiver> = emptyList()
) {
    /** One taker: the name and picture are filled in from the contacts; isMax the best luck. */
    class Receiver(
        val userId: Long = 0,
        val amount: Int = 0,
        val completeDateTime: String = "",
        var isMax: Boolean = false,
        var userName: String = "",
        var receiveIcon: String = ""
    )
}
