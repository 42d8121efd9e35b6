package com.jallalia.module.im.utils

import android.app.Activity
import android.content.Intent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.forward.SelectSendRecentActivity

/**
 * Forwarding: the messages to forward are recorded, then the user picks a recent chat
 * (goSelectSendRecentActivity) and they are sent there as this side's own. The result listener
 * hears 0 when they were sent, -2 when the pick was cancelled.
 */
class ForwardingUtils private constructor() {

    private val records = mutableListOf<IMBeanMessage>()
    private var onSendResult: ((Int) -> Unit)? = null
    private var onSendSucExperience: (() -> Unit)? = null
    /** The screen that started the pick, closed after sending when asked to. */
    private var caller: Activity? = null

    fun recordMsg(message: IMBeanMessage?) {
        message?.let { records.add(it) }
    }

    fun recordMsgList(messages: List<IMBeanMessage>) {
        records.addAll(messages)
    }

    fun clearRecordMsg() = records.clear()

    fun setOnSendResultListener(listener: ((Int) -> Unit)?) {
        onSendResult = listener
    }

    /** Runs once the recorded messages were sent (e.g. a reward for sharing). */
    fun setOnSendSucExperience(listener: (() -> Unit)?) {
        onSendSucExperience = listener
    }

    /** Opens the pick of a recent chat; closeCaller: activity closes once the messages are sent. */
    @JvmOverloads
    fun goSelectSendRecentActivity(activity: Activity, closeCaller: Boolean = false) {
        caller = if (closeCaller) activity else null
        activity.startActivity(Intent(activity, SelectSendRecentActivity::class.java))
    }

    /** Opens the pick of a group chat to send the recorded messages to. */
    fun goSelectGroupActivity(activity: Activity) {
        caller = null
        activity.startActivity(Intent(activity, SelectSendRecentActivity::class.java).putExtra(SelectSendRecentActivity.KEY_GROUPS, true))
    }

    /** The picked chat: the recorded messages go to it, in order. */
    internal fun send(conversation: IMBeanConversation) {
        val list = records.toList()
        records.clear()
        list.forEach { MessageClient.with(conversation.chatId, conversation.type).asMessage(it.getMessageSelf()).send() }
        onSendSucExperience?.invoke()
        onSendSucExperience = null
        caller?.finish()
        caller = null
        onSendResult?.invoke(0)
    }

    /** The pick was left without a chat: nothing is sent. */
    internal fun cancel() {
        records.clear()
        caller = null
        onSendResult?.invoke(-2)
    }

    companion object {
        private val instance = ForwardingUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
