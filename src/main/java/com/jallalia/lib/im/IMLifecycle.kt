package com.jallalia.lib.im

import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.socket.HeartBeatManager

/**
 * The IM's life-cycle plug-in: signing out ends the IM connection, its heartbeat, its
 * reconnecting and the read marks of the sign-in, so that the next account does not inherit them.
 * The other events ask nothing of it.
 */
class IMLifecycle : IAppLifecycle2 {

    override fun onAccountOutLogin() {
        ReConnectManager.instance.stopDelayConnect()
        HeartBeatManager.getInstance().stop()
        IMWebSocket.getInstance().disConnect()
        ChatMsgReadMarkManager.getInstance().forgetMarked()
    }
}
