/*
 * Lets the user pick a greeting and posts it as a new outgoing text message. show builds a list
 * dialog from the greeting array and passes the picked entry to send. send builds a TextNew
 * message, with the current user as contact and server time as createTime, and posts it on the
 * event bus as ChatSendMsg.
 */
package com.jallalia.module.im.ui.chat.hello

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.utlis.TimeUtils

/**
 * The say-hello choice of a new chat: a list of greetings; the one the user picks is sent as a
 * text message in the chat that is open (ChatSendMsg to ChatActivity).
 */
class SayHelloDialog {

    fun show(context: Context) {
        val words = context.resources.getStringArray(R.array.screens_hello_words)
        AlertDialog.Builder(context)
            .setTitle(R.string.screens_say_hello_title)
            .setItems(words) { dialog, which ->
                dialog.dismiss()
                send(context, words[which])
            }
            .setNegativeButton(R.string.screens_cancel, null)
            .show()
    }

    private fun send(context: Context, text: String) {
        // Does nothing unless the context is a ChatActivity with both identify and type set.
        val chat = context as? ChatActivity ?: return
        val chatId = chat.identify ?: return
        val chatType = chat.type ?: return
        // The body is JSON with a content field. A missing userId becomes 0.
        val message = IMBeanMessage(
            chatId = chatId, contactId = UserInfoUtils.getInstance().userId ?: 0L, type = chatType,
            msg = JsonObject().apply { addProperty("content", text) }.toString(), isSelf = true,
            contentType = IMElemType.TextNew, createTime = TimeUtils.getServerMillis()
        )
        // Nothing here stores or sends the message; it reaches the chat screen only through this
        // event.
        EventBusUtils.post(ChatSendMsg(message))
    }
}
