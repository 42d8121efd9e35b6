package com.jallalia.lib.im.websocket.send

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.websocket.mo.EventOutTimer
import com.jallalia.lib.im.websocket.mo.EventWsResponse
import com.jallalia.lib.utlis.EventBusUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

/**
 * Waits for the answers to the frames sent over the IM websocket, by seq. A chat frame without an
 * answer after OUT_TIME posts EventOutTimer (its BaseManager marks it failed); a request without
 * one posts EventWsResponse with code 313. The chat frames still waiting are kept, so they can go
 * out again after a reconnect (ChatMsgSendProxy).
 */
class SendOutTimerManager private constructor() {

    private val timers = ConcurrentHashMap<Long, Job>()
    private val contents = ConcurrentHashMap<Long, String>()

    fun startTimer(seq: Long, content: String) {
        contents[seq] = content
        start(seq) { EventBusUtils.post(EventOutTimer(seq)) }
    }

    fun startSequenceTimer(seq: Long) {
        start(seq) { EventBusUtils.post(EventWsResponse(seq, 313, "", null)) }
    }

    /**
     * The answer for seq came: its timer stops and its frame is no longer waiting.
     */
    fun cancelTimer(seq: Long) {
        timers.remove(seq)?.cancel()
        contents.remove(seq)
    }

    fun isWaiting(seq: Long): Boolean = timers.containsKey(seq)

    /**
     * The chat frames still waiting for their answer, by seq.
     */
    fun getWaitingContents(): Map<Long, String> = HashMap(contents)

    private fun start(seq: Long, onOutTime: () -> Unit) {
        timers.remove(seq)?.cancel()
        timers[seq] = mLaunchJob(mDefault) {
            mDelay(OUT_TIME)
            if (timers.remove(seq) != null) {
                contents.remove(seq)
                onOutTime()
            }
        }
    }

    companion object {
        const val OUT_TIME = 15_000L

        private val instance = lazy { SendOutTimerManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
