package com.jallalia.rtc.core.status

/**
 * The steps of one call. The UPPER_CASE verbs (CANCEL_RTC, REFUSE_RTC, HANGUP_RTC) are what this
 * side asks for; the others are states the call reaches.
 */
enum class RtcStatus {
    UNKNOWN,
    CALLER_SEND_INVITE,
    CALLER_WAITING,
    CALLEE_RINGING,
    CALLEE_ACCEPT_INVITE,
    RTC_CONNECTING,
    RTC_IN_ROOM,
    RTC_CONNECTED,
    CALLEE_BUSY,
    RTC_CANCELED,
    CALLER_INVITE_TIMEOUT,
    CALLEE_REFUSED,
    RTC_END,
    HANGUP_RTC,
    CANCEL_RTC,
    REFUSE_RTC,
    // The room could not be joined
    ERROR_TRIGGER,
    // Connecting took too long, or the other side reported an error
    RTC_ERROR_TRIGGER,
}
