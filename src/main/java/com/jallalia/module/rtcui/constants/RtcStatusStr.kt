/*
 * Holds one compile-time string constant, EMPTY, for other code to reference.
 */
package com.jallalia.module.rtcui.constants

object RtcStatusStr {
    const val EMPTY = ""
}
