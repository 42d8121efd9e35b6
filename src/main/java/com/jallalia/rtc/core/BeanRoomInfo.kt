package com.jallalia.rtc.core

/**
 * The media room of a call: its channel name and the token to enter it.
 */
data class BeanRoomInfo(val channel: String, val token: String = "")
