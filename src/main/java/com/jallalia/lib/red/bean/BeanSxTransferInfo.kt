package com.jallalia.lib.red.bean

import com.jallalia.lib.red.utils.RedUtils
import java.io.Serializable

/**
 * A transfer of the first wallet as /transfer/query answers it: sender and receiver (names and real
 * names), amount in fen, its state (orderStatus, statusCode) and times, and why it was returned
 * (reason). status is the state as the screens tell it apart (0 waiting, 1 received, 6 returned,
 * 7 expired), read from orderStatus so that it follows a receive or return.
 */
class BeanSxTransferInfo(
    var sender: String = "",
    var senderId: Long = 0,
    var senderNickName: String = "",
    var senderRealName: String = "",
    var receiverId: Long = 0,
    var receiverNickName: String = "",
    var receiverRealName: String = "",
    var createTime: String = "",
    var completeDatetime: String = "",
    var orderStatus: String = "",
    var statusCode: Int = 0,
    var requestId: String = "",
    var newRequestId: String? = null,
    var amount: Int = 0,
    var balance: Long = 0,
    var remark: String = "",
    var reason: String = ""
) : Serializable {
    val status: Int get() = RedUtils.getTransferStatus(orderStatus)
}
