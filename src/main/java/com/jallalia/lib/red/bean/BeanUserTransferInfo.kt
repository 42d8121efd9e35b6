package com.jallalia.lib.red.bean

/**
 * Whom a transfer goes to and how much may be sent (/history/transferI, or a mo wallet's
 * /mo_wallet/transfer/rule): the payee's id, names and avatar, and in fen the most one transfer
 * may be (height), the least (low) and what is left of today's allowance (usableAm).
 */
class BeanUserTransferInfo(
    var userId: Long = 0,
    var nickName: String = "",
    var realName: String = "",
    var userIcon: String? = null,
    var height: Int = 0,
    var low: Int = 0,
    var usableAm: Int = 0
)
