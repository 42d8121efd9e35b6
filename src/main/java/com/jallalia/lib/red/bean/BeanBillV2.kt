package com.jallalia.lib.red.bean

/**
 * An income or expense record of the mo wallet: when (opTime, ms), its title, amount in fen, remark
 * and state (statusCode 3 failed).
 */
class BeanBillV2(
    var opTime: Long = 0,
    var typeTitle: String = "",
    var amount: Long = 0,
    var remark: String = "",
    var statusCode: Int = 0
)
