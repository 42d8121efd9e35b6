package com.jallalia.lib.im

/**
 * The result of an IM call: the data, or an error code and message.
 */
fun interface IMDataCallBack<T> {
    fun onSuccess(data: T)
    fun onError(code: Int, msg: String) {}
}
