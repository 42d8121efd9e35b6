package com.jallalia.lib.red.bean

/**
 * A purchase order: its request id, coupon 1 when a coupon covers the price, the pay SDK token.
 */
class BeanPrettyNumber(
    var requestId: String = "",
    var coupon: Int = 0,
    var token: String = ""
)
