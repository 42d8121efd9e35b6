package com.jallalia.im.basic.bean

/**
 * The body of a transfer message: its status.
 */
class MsgTransfer(
    var status: Int = 0
)
