package com.jallalia.im.basic.event

/**
 * The IM websocket's transport: status 1 opened, 2 could not connect.
 */
class EventCon(val status: Int)
