package com.jallalia.im.basic.event

/** The stored message dbId changed (e.g. its file got a local copy): its row is drawn again. */
class EventChatRefresh(val dbId: Long)
