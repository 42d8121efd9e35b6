package com.jallalia.lib.im.websocket.task

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.websocket.send.SendOutTimerManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.scoket.task.ITaskWrapper
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Chat frames to send again (seq and content), one after another: each goes out once the one
 * before got its answer or timed out.
 */
class IMTaskManager private constructor() {

    private val tasks = ConcurrentLinkedQueue<Pair<Long, String>>()

    fun addTask(seq: Long, content: String) {
        tasks.add(seq to content)
    }

    /** A request of the long socket. */
    fun sendTask(task: ITaskWrapper) = SocketClient.sendTask(task)

    fun sendTaskWithWait() {
        mLaunchJob(mDefault) {
            while (true) {
                val (seq, content) = tasks.poll() ?: break
                SendOutTimerManager.getInstance().startTimer(seq, content)
                if (!IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, content, seq)) continue
                while (SendOutTimerManager.getInstance().isWaiting(seq)) {
                    mDelay(100)
                }
            }
        }
    }

    companion object {
        private val instance = lazy { IMTaskManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
