package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.utlis.EventBusUtils

/**
 * A sender: startMake readies msg by its type (uploads its file ...) and then calls back, true when
 * it changed msg, false when msg goes as it was. The chat hears of each step through EventBus.
 */
abstract class ISend(val msg: IMBeanMessage) {

    var back: ((Boolean) -> Unit)? = null

    /** What runs once msg is ready to go out. */
    fun endJob(back: (Boolean) -> Unit) {
        this.back = back
    }

    abstract fun startMake()

    /** Stores msg as it is now (a new row, or its row), its dbId set. */
    fun saveMessageInfo() {
        msg.dbId = ChatMsgManager.saveMessageInfo(msg)
    }

    /** Writes the body and the send status given to msg's row. */
    fun updateMessage(body: String? = null, sendStatus: SendStatus? = null) {
        IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId, sendStatus, msg = body)
    }

    /** msg is stored: the chat shows it. */
    fun eventChatReceiveMsg() = EventBusUtils.post(EventChatItemChanged(msg.dbId))

    /** msg changed: the chat draws it again. */
    fun eventChatRefresh() = EventBusUtils.post(EventChatRefreshData(msg))

    /** msg could not be readied (its upload failed): the chat shows it failed. */
    fun eventEventMsgOutTime() = EventBusUtils.post(EventMsgOutTime(msg.dbId, msg.chatId, msg.type))
}
