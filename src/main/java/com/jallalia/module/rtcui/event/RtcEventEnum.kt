package com.jallalia.module.rtcui.event

/**
 * What the other side (or the phone) did to the call in progress.
 */
enum class RtcEventEnum {
    ON_RTC_START_FOREGROUND,
    ON_CALLER_CANCEL,
    ON_REMOTE_JOIN_ROOM,
    ON_CALLEE_ACCEPT,
    ON_CALLEE_BUSY_LINE,
    ON_CALLEE_REFUSE,
    ON_RTC_END,
    ON_CALLEE_RING,
    ON_CALLEE_SILENT,
    ON_RTC_INTERRUPTED,
    ON_RTC_ERROR,
}
