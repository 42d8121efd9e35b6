package com.jallalia.lib.bean

/**
 * A WeChat sign-in callback: the auth code and state, status 0; or a failure, status = error.
 */
class EventWX(val code: String? = null, val state: String? = null, val status: Int = 0) {
    constructor(error: Int) : this(null, null, error)
}

/**
 * A WeChat pay callback: the SDK's error code and text.
 */
class EventWXPay(val code: Int?, val errStr: String?)
