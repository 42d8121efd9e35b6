package com.jallalia.module.im.ui.chat.utils

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.send.MessageClient

/**
 * The messages that were still being sent when the app stopped: they are sent again, each in
 * place of its stored row.
 */
class ChatMsgSendManager private constructor() {

    fun checkMsgIsRunJob() {
        mLaunchJob(mDefault) {
            IMManagerExt.getInstance().messageManager.getSendingMessages().forEach {
                MessageClient.with(it.chatId, it.type).asMessage(it).apply { mOldMsgDbId = it.dbId }.send()
            }
        }
    }

    companion object {
        private val instance = ChatMsgSendManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
