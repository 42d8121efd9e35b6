package com.jallalia.module.wallet.pay.bean

/**
 * A user's coupon for a purchase; id is what the buy request sends as coupon_id.
 */
class BeanCoupon(
    var id: Long = 0
)
