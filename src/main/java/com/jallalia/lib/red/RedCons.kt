package com.jallalia.lib.red

/**
 * Constants of the red packets.
 */
object RedCons {

    /** An Alipay red packet's status as the server gives it: 1 waiting to be opened, 2 opened, 3 expired. */
    enum class AliPayRedStatus(val status: Int) {
        WAIT_TO_OPEN(1),
        OPENED(2),
        OUT_TIME(3)
    }
}
