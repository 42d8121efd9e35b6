package com.jallalia.lib.red.callBack

import com.jallalia.lib.red.bean.BeanRedStatusInfo

/**
 * Told what opening a red packet found; sendReceiverMsg whether the "received" notice is to be
 * sent. A listener that keeps only the packet's number and status overrides redStatus.
 */
interface PacketRedStatusBack {
    fun suss(d: BeanRedStatusInfo, sendReceiverMsg: Boolean = false) = redStatus(d.redNo, d.status)

    fun redStatus(redNo: String, status: Int) {}
}
