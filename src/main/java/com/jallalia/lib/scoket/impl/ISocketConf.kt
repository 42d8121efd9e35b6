package com.jallalia.lib.scoket.impl

/**
 * What SocketClient needs from the app: the token, a log, the address, the login state, and
 * where to report a failed connection (t the error, code the server's code).
 */
interface ISocketConf {
    fun getToken(): String
    fun log(v: String)
    fun getAddress(): String
    fun isLogin(): Boolean
    fun onError(t: Throwable?, code: Int?)
}
