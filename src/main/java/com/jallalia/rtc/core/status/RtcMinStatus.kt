package com.jallalia.rtc.core.status

/**
 * Side events during a call that do not change its step.
 */
enum class RtcMinStatus {
    RTC_NET_BAD,
    // The other side dropped out of the room
    FROM_OFFLINE,
}
