/*
 * Forwards a failure code and message to the SocketDataBack failure hook, dropping the extra
 * argument and passing null instead.
 */
package com.jallalia.lib.red.http

import com.jallalia.lib.http.SocketDataBack

internal class QueryPayStatusFailCallback(private val back:SocketDataBack<Any>):Function3<Int,String,Any?, Unit>{
    override fun invoke(code: Int, errMsg: String, extra: Any?) {
        back.onFail?.invoke(code,errMsg,null)
    }
}
