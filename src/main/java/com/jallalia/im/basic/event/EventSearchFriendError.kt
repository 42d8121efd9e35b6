package com.jallalia.im.basic.event

/**
 * The user search sent with seq failed with msg.
 */
class EventSearchFriendError(val seq: Long, val msg: String)
