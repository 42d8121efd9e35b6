package com.jallalia.lib.red.bean

/**
 * A record of the wallet's bill: tradeType the kind of trade in the first wallet (WEBOX_REDPACKET,
 * WEBOX_RECHARGE, WEBOX_TRANSFER ...), changeType the kind of change in the second (a code).
 */
class BeanSxBill(
    var tradeType: String = "",
    var changeType: Int = 0
)
