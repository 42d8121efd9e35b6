package com.jallalia.module.im.ui.chat.utils.timerclear

import java.util.concurrent.ConcurrentHashMap

/**
 * The timed clears waiting for messages, by the message's server id: a withdrawn message's
 * timer is dropped, so it clears nothing later.
 */
class ChatTimerClearU private constructor() {

    private val timers = ConcurrentHashMap<Long, Runnable>()

    /** Drops the timed clear of the message serverId, if one waits. */
    fun removeTimerByServerId(serverId: Long) {
        timers.remove(serverId)
    }

    companion object {
        private val instance = ChatTimerClearU()

        @JvmStatic
        fun getInstance() = instance
    }
}
