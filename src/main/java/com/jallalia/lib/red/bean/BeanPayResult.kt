package com.jallalia.lib.red.bean

/**
 * How a purchase went: suss, status, msg, the order's requestId and the way it was paid.
 */
class BeanPayResult(
    var suss: Boolean = false,
    var status: Int = 0,
    var msg: String = "",
    var requestId: String = "",
    var payWay: Int = 0
) : java.io.Serializable {
    /** suss, as the purchase screens read it. */
    val isSuss: Boolean get() = suss
}
