package com.jallalia.lib.red.bean

/**
 * A withdrawal of the legacy history: what arrived (actualAmount), the channel's charge and what
 * came back (backAmount), in fen; status 1 done, 3 failed (with its reason).
 */
class BeanWithDrawRecord(
    var actualAmount: Long = 0,
    var channelRecharge: Long = 0,
    var backAmount: Long = 0,
    var status: Int = 0,
    var reason: String = ""
)
