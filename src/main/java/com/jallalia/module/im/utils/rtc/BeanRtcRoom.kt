package com.jallalia.module.im.utils.rtc

/**
 * The media room of a group voice call as the server gives it, and how long the call may last
 * (seconds, -1 no limit). A null room means there is none to join.
 */
data class BeanRtcRoom(
    var room: String? = null,
    var voiceLen: Long = -1,
)
