/*
 * Gives the socket layer its settings through ISocketConf. The token and login state come from
 * UserInfoUtils, the address comes from HttpCons, and log output goes to Mloger.
 */
package com.jallalia.lib.http.websocket

import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

class SocketMsgConf : ISocketConf {
    override fun getToken(): String {
        // A missing token is returned as an empty string, never as null.
        return UserInfoUtils.getInstance().getTokenId() ?: ""
    }

    override fun log(v: String) {
        Mloger.d(v)
    }

    override fun getAddress(): String {
        return HttpCons.getLongService()
    }

    override fun isLogin(): Boolean {
        return UserInfoUtils.getInstance().isLogin()
    }

    override fun onError(t: Throwable?, code: Int?) {
        // HttpCons gets the failing long-connection address together with the throwable and code
        // before the error is logged.
        HttpCons.changeDefaultAddr(HttpCons.getLongService(), t, code)
        Mloger.e("retryEndPoint SocketMsgConf onError t:${t?.message} code:$code")
    }
}
