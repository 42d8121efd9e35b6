package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A mo wallet red packet as its detail answers it: sender, title (remark), packetType (0 single, 1
 * fixed, 2 lucky, 3 exclusive), amount in fen, status (1 waiting, 2 all taken, 3 expired), the user
 * it is for and when it was taken (upTime, ms).
 */
open class BeanSingleRedDetail(
    val orderNo: String = "",
    val senderId: Long = 0,
    val sender: String = "",
    val senderHeadImage: String? = null,
    val remark: String = "",
    val packetType: Int = 0,
    val amount: Long = 0,
    var status: Int = 0,
    val receiverId: Long = 0,
    val receiver: String = "",
    val receiverHeadImage: String? = null,
    val upTime: Long = 0,
) : Serializable {
    fun toRedStatus() = status

    /** The status the open dialog found (the same as status). */
    var statusCode: Int
        get() = status
        set(value) {
            status = value
        }
}
