package com.jallalia.lib.red.bean

/**
 * The payee of a mo wallet transfer and its limits in fen (/mo_wallet/transfer/rule): the most
 * one transfer may be, the least, and what is left of today's allowance.
 */
class BeanMoTransferUser(
    var userId: Long = 0,
    var nickName: String = "",
    var realName: String = "",
    var userIcon: String? = null,
    var maxAmount: Int = 0,
    var minAmount: Int = 0,
    var dayRemain: Int = 0
)
