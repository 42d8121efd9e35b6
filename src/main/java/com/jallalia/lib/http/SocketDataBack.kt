package com.jallalia.lib.http

import com.google.gson.JsonElement

/**
 * The answer of one long-socket request, filled when the reply arrives: onSuss gets the decoded
 * data (null when the reply has none) and the message, onFail the code, the message and the
 * reply's data. The setters return this object, so they chain in either order.
 */
class SocketDataBack<T> {

    var onSuss: ((T?, String?) -> Unit)? = null

    var onFail: ((Int, String?, JsonElement?) -> Unit)? = null

    fun setOnSuss(suss: (T?, String?) -> Unit): SocketDataBack<T> {
        onSuss = suss
        return this
    }

    fun setOnFail(fail: (Int, String?, JsonElement?) -> Unit): SocketDataBack<T> {
        onFail = fail
        return this
    }
}
