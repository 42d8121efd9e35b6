package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.module.im.model.BaseMessage

/**
 * 聊天界面: what a chat presenter (BaseChatPresenter) shows of the conversation's messages.
 */
interface BaseChatContract {

    interface View {
        /** The message dbId was sent; serverId and time are the server's, when it gave them. */
        fun renderMsgSuss(dbId: Long, serverId: Long?, time: Long?)

        /** The message dbId failed: sendFail to send, sendFailData to upload. */
        fun renderMsgFail(dbId: Long, status: SendStatus)

        /** The message dbId has a new body (e.g. the uploaded file's address). */
        fun renderMsgChange(dbId: Long, msg: String)

        /** The conversation's messages, oldest first, in place of those shown. */
        fun renderMsgList(list: List<BaseMessage>)

        fun renderScrollById(dbId: Long)

        /** Stored messages, oldest first, to show with the others; type 0 is an older page. */
        fun renderTimeScopeMsgList(list: List<IMBeanMessage>, type: Int)

        /** Messages that came while the screen was away, oldest first. */
        fun renderOfflineMsgList(list: List<IMBeanMessage>)

        /** How many messages are unread, and the earliest of them (null for none). */
        fun renderUnreadNum(num: Int, earliest: IMBeanMessage?)
    }
}
