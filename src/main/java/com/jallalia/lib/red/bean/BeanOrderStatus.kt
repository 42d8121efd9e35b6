package com.jallalia.lib.red.bean

/**
 * An order's payment state as the wallet socket API (RedSocketApi) queries it: status ("SUCCESS",
 * "INIT", "FAIL" ...) and the server's message.
 */
class BeanOrderStatus(
    var status: String? = null,
    var msg: String? = null
)
