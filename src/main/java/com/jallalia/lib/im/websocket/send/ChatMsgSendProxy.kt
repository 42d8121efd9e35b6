package com.jallalia.lib.im.websocket.send

import com.jallalia.lib.im.websocket.task.IMTaskManager

/**
 * After a sign-in, the chat frames that went out before but got no answer (the connection went
 * first) are handed to IMTaskManager to be sent again with their seq.
 */
class ChatMsgSendProxy private constructor() {

    fun start() {
        SendOutTimerManager.getInstance().getWaitingContents().toSortedMap().forEach { (seq, content) ->
            IMTaskManager.getInstance().addTask(seq, content)
        }
    }

    companion object {
        private val instance = lazy { ChatMsgSendProxy() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
