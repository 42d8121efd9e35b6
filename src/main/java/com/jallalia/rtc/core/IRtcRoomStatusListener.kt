package com.jallalia.rtc.core

import com.jallalia.rtc.core.error.RtcError

/**
 * Hears what becomes of this side in the media room.
 */
interface IRtcRoomStatusListener {
    fun onJoinedRoom()

    fun onLeftRoom()

    fun onError(error: RtcError)
}
