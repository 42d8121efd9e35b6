package com.jallalia.module.agora.bean

/**
 * The media room of a 1:1 call as the server gives it: the channel name, this user's token for
 * it, and how long a video call may last (seconds, -1 no limit).
 */
data class BeanAgoraToken(
    var token: String = "",
    var channelName: String = "",
    var videoLen: Long = -1,
    var voiceLen: Long = -1,
)
