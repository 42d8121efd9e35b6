package com.jallalia.lib.http.websocket

import com.google.gson.JsonElement
import com.tencent.mars.xlog.Mloger

/**
 * Receives what the long socket pushes without a request: its method and data. Nothing in the app
 * acts on a push yet, so it is logged.
 */
class SocketMsgCallBack {
    fun onMessage(method: String, data: JsonElement?) {
        Mloger.d("SocketMsgCallBack push method:$method data:$data")
    }
}
