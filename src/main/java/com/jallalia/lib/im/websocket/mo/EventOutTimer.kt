package com.jallalia.lib.im.websocket.mo

/**
 * The chat frame sent with seq got no answer in time (SendOutTimerManager).
 */
class EventOutTimer(val seq: Long)
