package com.jallalia.rtc.core

import android.content.Context

/**
 * One media room: joined and left by channel name.
 */
interface IRtcRoom {
    fun init(context: Context?)

    fun joinRoom(room: String, token: String)

    fun quiteRoom(room: String)

    fun addRoomStatusListener(listener: IRtcRoomStatusListener)

    fun removeRoomStatusListener(listener: IRtcRoomStatusListener)

    fun dispose()
}
