package com.jallalia.rtc.core.status

/**
 * Where one member of a group call is.
 */
enum class RtcMemberStatus {
    WAITING,
    CONNECTED,
    DISCONNECTED,
}
