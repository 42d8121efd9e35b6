package com.jallalia.module.im.presenter

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.http.IMApi

/**
 * The web client's sign-in over HTTP, on the host that the scanned QR code names.
 */
class WebLoginPresenter : XPresenter<WebLoginContract.View>() {

    /** The sign-in of the scanned url: its nonce. */
    fun getWebLoginInfo(url: String) {
        addSubscribe(subscribeRes(IMApi.getInstance().webLoginInfo(url), { code, msg, _ ->
            if (code == CODE_INVALID) mView?.renderLoginScanInvalid() else mView?.renderLoginWebInfoFail(msg)
        }) { mView?.renderLoginWebInfo(it) })
    }

    /** Lets the sign-in of nonce in (confirm) or refuses it, at loginUrl (the QR code's host). */
    fun subWebLoginInfo(loginUrl: String?, nonce: String, confirm: Boolean) {
        addSubscribe(subscribeRes(IMApi.getInstance().webLoginSub("$loginUrl/okweb/login", nonce, confirm), { code, msg, _ ->
            if (code == CODE_INVALID) mView?.renderLoginScanInvalid() else mView?.renderLoginFail(msg)
        }) { mView?.renderLoginSuss(confirm) })
    }

    companion object {
        /** The answer for a QR code that was used or has expired. */
        const val CODE_INVALID = 410
    }
}
