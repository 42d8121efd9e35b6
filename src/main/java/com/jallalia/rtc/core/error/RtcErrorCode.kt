/*
 * Room error codes: 1001 when joining a room fails, 1002 when leaving one fails.
 */
package com.jallalia.rtc.core.error

object RtcErrorCode {
    object RoomError {
        const val ERROR_JOIN_ROOM = 1001
        const val ERROR_LEAVE_ROOM = 1002
    }
}
