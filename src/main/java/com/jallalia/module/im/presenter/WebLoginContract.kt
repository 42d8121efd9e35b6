package com.jallalia.module.im.presenter

/**
 * 扫码登录网页端: the sign-in a scanned QR code names, let in or refused.
 */
interface WebLoginContract {

    interface View {
        /** The sign-in's nonce: it is waiting for the user's answer. */
        fun renderLoginWebInfo(data: String)
        fun renderLoginWebInfoFail(msg: String)
        /** The answer was taken; isFlag: the web client is signed in now. */
        fun renderLoginSuss(isFlag: Boolean)
        fun renderLoginFail(msg: String)
        /** The QR code is no longer valid (used or expired). */
        fun renderLoginScanInvalid()
    }
}
