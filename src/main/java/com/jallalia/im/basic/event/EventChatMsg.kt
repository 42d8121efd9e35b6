package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.status.SendStatus

/**
 * The result of a sent frame: seq is the frame's seq (the message's dbId), serverId and date what
 * the server gave the message, code the server's code.
 */
class EventChatMsg(
    val seq: Long,
    val serverId: Long,
    val date: Long,
    val code: Int,
    val status: SendStatus,
    val msg: String
)
