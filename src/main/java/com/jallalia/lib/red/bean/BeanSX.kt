package com.jallalia.lib.red.bean

/**
 * A pay SDK order: the token the SDK is evoked with and the order's request id.
 */
class BeanSX(
    var token: String = "",
    var requestId: String = ""
)
