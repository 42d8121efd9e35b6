package com.jallalia.lib.im.websocket.send

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.utlis.EventBusUtils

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

    /** Sends message as it is over the IM websocket, as send does. */
    fun sendPlump(message: IMBeanMessage) = send(message.chatId, message.type, message, null)

    /**
     * Sends msg to the chat chatId (of type) over the IM websocket, under serverId when given; a
     * message not stored yet is stored and shown first. Its row follows the answer (EventChatMsg).
     */
    fun send(chatId: Long, type: IMConversationType, msg: IMBeanMessage, serverId: Long?) {
        if (msg.dbId == 0L) {
            ChatMsgManager.saveMessageInfo(msg)
            EventBusUtils.post(EventChatItemChanged(msg.dbId))
        }
        ChatMsgManager2(chatId, type).sendMessage(msg, serverId)
    }

    companion object {
        @JvmField
        val instance = ChatMsgSendProxy()

        @JvmStatic
        fun getInstance() = instance
    }
}
