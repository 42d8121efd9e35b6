package com.jallalia.rtc.core.error

/**
 * An error of the media room; code is one of RtcErrorCode.RoomError.
 */
class RoomError(code: Int, msg: String = "") : RtcError(code, msg)
