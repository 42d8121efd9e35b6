package com.jallalia.im.basic.event

import com.jallalia.im.basic.enums.chat.IMSystemType

/**
 * A red packet was received: its number, the user who sent it, end 1 when it is now all taken, and
 * the kind of system notice it gives.
 */
class EventRedReceive(
    val no: String,
    val contactId: Long?,
    val end: Int?,
    val systemType: IMSystemType
)
