package com.jallalia.lib.red.bean

/**
 * An order of the mo wallet (a transfer, a top-up, a withdrawal): its number and when it was made.
 */
class BeanMoWalletOrder(
    var orderNo: String = "",
    var createTime: Long = 0
)
