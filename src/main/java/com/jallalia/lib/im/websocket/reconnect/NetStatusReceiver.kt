package com.jallalia.lib.im.websocket.reconnect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jallalia.utlis.NetworkUtil

/**
 * Follows the network (CONNECTIVITY_ACTION): when it comes back the IM connects at once, with the
 * retries counted anew; when it goes, checkConnectStatus reports the connection failed.
 */
class NetStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (NetworkUtil.isNetworkAvailable()) {
            ReConnectManager.instance.clearReConnect()
            ReConnectManager.instance.stopDelayConnect()
            ReConnectManager.instance.plumpConnect()
        } else {
            ReConnectManager.instance.checkConnectStatus()
        }
    }
}
