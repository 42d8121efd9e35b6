package com.jallalia.lib.utlis.web

/**
 * How a web page's request to the app (IIMWebOpen) ended: onSuss, a share sent; onAuthSuss, the
 * app's authorization code and the page's state; onFail, the error code (OpenCons) and message.
 */
interface IWebCallBack {

    fun onSuss()

    fun onAuthSuss(code: String?, state: String?)

    fun onFail(code: Int, msg: String? = null)
}
