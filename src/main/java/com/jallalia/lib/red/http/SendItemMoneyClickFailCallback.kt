/*
 * Forwards a failure's code and message to onFail unchanged and keeps the result only when it is a
 * JsonElement.
 */
package com.jallalia.lib.red.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.SocketDataBack

class SendItemMoneyClickFailCallback(private val back: SocketDataBack<Any>) : (Int, String, Any?) -> Unit {

    override fun invoke(code: Int, resultMsg: String, result: Any?) {
        back.onFail?.invoke(code, resultMsg, if (result is JsonElement) result else null)
    }
}
