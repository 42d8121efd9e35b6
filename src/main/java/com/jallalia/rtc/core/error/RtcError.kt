/*
 * A media error's numeric code and optional message, both printed by toString.
 */
package com.jallalia.rtc.core.error

open class RtcError(val code: Int, val msg: String = "") {
    override fun toString() = "RtcError(code=$code, msg=$msg)"
}
