package com.jallalia.lib.red.callBack

import com.jallalia.lib.red.bean.BeanRedStatusInfo

/**
 * Told what opening a red packet found; sendReceiverMsg whether the "received" notice is to be
 * sent.
 */
interface PacketRedStatusBack {
    fun suss(d: BeanRedStatusInfo, sendReceiverMsg: Boolean = false)
}
