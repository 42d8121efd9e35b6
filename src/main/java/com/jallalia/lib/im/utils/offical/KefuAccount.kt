package com.jallalia.lib.im.utils.offical

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

/**
 * The customer-service account.
 */
object KefuAccount {
    const val officalId = IMConstant.CONCACT_CUSTOMER_SEV_ID

    fun getOfficalId() = officalId

    private const val SP_CS_CHAT_END = "cs_chat_end"

    /**
     * The agent the user talks with, 0 while none has answered. An agent's message sets it and
     * opens the talk.
     */
    var kefuStaffId = 0L
        set(value) {
            field = value
            if (value != 0L) SPUtils.put(IMConstant.SP_IM, SP_CS_CHAT_END, false)
        }

    /** The dbId of the stored notice that the user was put through to an agent. */
    var transferDBId = 0L

    /**
     * The customer-service talk ended (the IM signed in anew): the next message to the service
     * starts a new talk.
     */
    fun setCSChatEnd() {
        SPUtils.put(IMConstant.SP_IM, SP_CS_CHAT_END, true)
    }

    /** An agent answered and the talk has not ended since: messages go to that agent. */
    fun isCSChatNow() = kefuStaffId != 0L && !SPUtils.get(IMConstant.SP_IM, SP_CS_CHAT_END, true)

    /** Stores msg (a body of type) as the service's message to the user and returns it. */
    fun saveCSMessage(msg: String, type: IMElemType): IMBeanMessage {
        val message = IMBeanMessage(
            chatId = officalId, contactId = officalId, type = IMConversationType.CustomerSev, msg = msg,
            contentType = type, createTime = TimeUtils.getServerMillis(), sendStatus = SendStatus.sendSuss
        )
        message.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(message)
        return message
    }
}
