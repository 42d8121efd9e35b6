package com.jallalia.lib.im.websocket.send

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils

/**
 * Sends messages the app writes itself (system notices) into the chat contactId: kept in the
 * chat, shown, and sent over the IM websocket through ChatMsgManager2.
 */
class ChatMsgManager(private val contactId: Long, private val type: IMConversationType) {

    private val sender = ChatMsgManager2(contactId, type)

    fun sendMessageSystem(msg: IMBeanMessage) {
        msg.chatId = contactId
        msg.type = type
        msg.isSelf = true
        msg.sendStatus = SendStatus.sendIng
        if (msg.createTime == 0L) msg.createTime = TimeUtils.getServerMillis()
        msg.dbId = IMManagerExt.getInstance().messageManager.createMessage(msg)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(contactId, type)
        EventBusUtils.post(msg)
        sender.sendMessage(msg)
    }

    fun unRegister() {
        sender.unRegister()
    }

    companion object {
        /** Stores msg as it is now (in its row when it has one, else in a new one) and returns its dbId. */
        @JvmStatic
        fun saveMessageInfo(msg: IMBeanMessage): Long {
            val messages = IMManagerExt.getInstance().messageManager
            if (msg.dbId != 0L && messages.updateMessageInfo(msg.dbId, msg.sendStatus, msg.createTime, msg.msg,
                    extra = msg.extra, destroy = msg.destroy) != null) return msg.dbId
            msg.dbId = messages.createMessage(msg)
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(msg.chatId, msg.type)
            return msg.dbId
        }
    }
}
