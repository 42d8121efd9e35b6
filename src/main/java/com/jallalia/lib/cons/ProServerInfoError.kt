package com.jallalia.lib.cons

import com.jallalia.lib.bean.BeanServerInfo

/**
 * proServerInfoCheck's success handler (subscribeRes' result): applies the server info the way
 * getProServerInfo does, through getProServerInfoCallback.
 */
class ProServerInfoError(listener: (isSucc: Boolean) -> Unit, isMain: Boolean) : (BeanServerInfo) -> Unit {
    private val callback = getProServerInfoCallback(isMain, listener)

    override fun invoke(serverInfo: BeanServerInfo) {
        callback(serverInfo)
    }
}
