package com.jallalia.module.wallet.pay.bean

/**
 * A user's coupon for a purchase; id is what the buy request sends as coupon_id. type is the kind
 * of coupon (1 mass-send cards), use whether it can be used, status 1 once used; startTime and
 * endTime (ms) its validity; select marks the one picked in a coupon list.
 */
class BeanCoupon(
    var id: Long = 0,
    var type: Int = 0,
    var use: Boolean = false,
    var status: Int = 0,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var select: Boolean = false
)
