package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * A transfer of the first wallet as /transfer/query answers it: sender and receiver (names and real
 * names), amount in fen, its state (orderStatus, status, statusCode) and times, and why it was
 * returned (reason).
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
    var status: String = "",
    var statusCode: Int = 0,
    var requestId: String = "",
    var newRequestId: String? = null,
    var amount: Int = 0,
    var balance: Long = 0,
    var remark: String = "",
    var reason: String = ""
) : Serializable
