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
        sender.sendMessageImg(msg)
    }

    fun unRegister() {
        sender.unRegister()
    }
}
