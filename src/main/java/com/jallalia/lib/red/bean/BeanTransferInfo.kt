package com.jallalia.lib.red.bean

/**
 * A transfer of the legacy history: its id, amount in fen, state, time (ms), and the two people.
 */
class BeanTransferInfo(
    var transferId: String = "",
    var amount: Long = 0,
    var status: Int = 0,
    var createTime: Long = 0,
    var senderNickName: String = "",
    var senderRealName: String = "",
    var receiverNickName: String = "",
    var receiverRealName: String = ""
)
