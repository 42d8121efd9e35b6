package com.jallalia.lib.oldsocket.socket

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import kotlinx.coroutines.Job

/**
 * Keeps the signed-in IM websocket alive: a heartbeat every INTERVAL, the first at once. One still
 * unanswered when the next is due means the connection is gone (IMWebSocket.lost).
 */
class HeartBeatManager private constructor() {

    private var job: Job? = null

    @Volatile
    private var answered = true

    /**
     * Starts the heartbeat; a running one goes on as it is unless restart, which sends one now.
     */
    @Synchronized
    fun start(restart: Boolean = false) {
        if (job?.isActive == true && !restart) return
        job?.cancel()
        answered = true
        job = mLaunchJob(mDefault) {
            while (true) {
                if (!answered) {
                    IMWebSocket.getInstance().lost("heartbeat")
                    break
                }
                answered = false
                if (!IMWebSocket.getInstance().sendMsg(WSEnum.opHeartbeat, "")) break
                mDelay(INTERVAL)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }

    /**
     * The server answered a heartbeat.
     */
    fun onReply() {
        answered = true
    }

    companion object {
        const val INTERVAL = 30_000L

        private val instance = lazy { HeartBeatManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
