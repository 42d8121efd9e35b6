package com.jallalia.lib.im.websocket.mo

object WSConstants {
    //认证成功: the server's code for a good auth frame
    const val WS_AUTH_SUSS = 200
}
