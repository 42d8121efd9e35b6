package com.jallalia.lib.red.bean

/**
 * A mo wallet transfer (/mo_wallet/transfer/detail): who sent it to whom, the amount in fen, its
 * status (1 waiting, 2 received, 3 expired and returned, 4 returned) and times.
 */
class BeanMoTransferDetail(
    var orderNo: String = "",
    var senderId: Long = 0,
    var sender: String = "",
    var receiverId: Long = 0,
    var receiver: String = "",
    var amount: Int = 0,
    var statusCode: Int = 0,
    var createTime: String = "",
    var completeTime: String = "",
    var remark: String = ""
)
