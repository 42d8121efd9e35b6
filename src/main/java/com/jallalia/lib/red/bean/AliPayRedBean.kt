/*
 * Maps an AliRedInfo status code to an AliPayRedStatus and checks that state.
 */
package com.jallalia.lib.red.bean

import com.jallalia.lib.red.RedCons

fun AliRedInfo.isWaitToOpen(): Boolean {
    if (toReadStatus == RedCons.AliPayRedStatus.WAIT_TO_OPEN) {
        return true
    }
    return false
}

fun RedCons.AliPayRedStatus.isOpened(): Boolean {
    if (this == RedCons.AliPayRedStatus.OPENED) {
        return true
    }
    return false
}

/**
 * Scans the enum for an entry whose status matches. A code with no match falls back to
 * WAIT_TO_OPEN, so isWaitToOpen then returns true.
 */
val AliRedInfo.toReadStatus: RedCons.AliPayRedStatus
    get() {
        for (item in RedCons.AliPayRedStatus.values()) {
            if (item.status == status) {
                return item
            }
        }
        return RedCons.AliPayRedStatus.WAIT_TO_OPEN
    }
