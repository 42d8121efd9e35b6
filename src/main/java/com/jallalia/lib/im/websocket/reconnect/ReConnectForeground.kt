/*
 * When the app comes back to the foreground and a user is logged in, this listener either restarts
 * reconnection at once or, if the socket is still connected, restarts the heartbeat.
 */
package com.jallalia.lib.im.websocket.reconnect

import com.jallalia.lib.im.IMManager
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

class ReConnectForeground : Foreground.Listener {

    override fun onBecameForeground() {
        if (UserInfoUtils.getInstance().isLogin()) {
            if (!IMManager.getInstance().isConnect()) {
                Mloger.d("进入前台,开始重连")
                // The count is reset first so that any later startReConnect waits only the
                // 3-second minimum again.
                ReConnectManager.instance.clearReConnect()
                ReConnectManager.instance.stopDelayConnect()
                ReConnectManager.instance.plumpConnect()
            } else {
                HeartBeatManager.getInstance().start(true)
            }
        }
    }

    override fun onBecameBackground() {

    }
}
