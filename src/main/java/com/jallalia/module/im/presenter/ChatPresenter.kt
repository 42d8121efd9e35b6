package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanOfflineRes
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.offline.IMOfflineIdleManager
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The chat screen's presenter: the conversation it shows (id, type), its pages of messages from the
 * local database (the server's history of the chat is fetched and stored first when none are
 * stored), the read state of the conversation, the screenshot notices that may clear it and the
 * timed clear of its burn-after-read messages.
 */
class ChatPresenter : XPresenter<ChatActivity>() {

    var id: Long? = null
    var type: IMConversationType? = null

    /** Set once the conversation's unread count has been cleared (updateAllReaded). */
    var mHasUpdateAllUnread = false

    /**
     * Rows the chat does not draw: messages deleted on this side.
     */
    internal fun filterMessages(list: List<IMBeanMessage>): List<IMBeanMessage> =
        list.filter { it.delStatus != IMConstant.MSG_DEL_STATUS_FALSE }

    /**
     * Fetches the server's page of this chat's history before lastMessageTime and stores it; fails
     * when the server has nothing older, which ends GetMessageFromLocal's sync loop.
     */
    internal suspend fun loadMessageFromNetworkSync(lastMessageTime: Long?) = suspendCancellableCoroutine<Boolean> { cont ->
        val chatId = id!!
        val end = lastMessageTime ?: (TimeUtils.getServerMillis() + 1)
        val stored = LoadMessageFromNetworkSyncCallback(cont)
        val onFail = { code: Int, msg: String?, _: Any? ->
            if (cont.isActive) cont.resumeWithException(IllegalStateException("history $code $msg"))
        }
        val onPage = { list: MutableList<com.google.gson.JsonElement>? ->
            if (list.isNullOrEmpty()) {
                if (cont.isActive) cont.resumeWithException(NoSuchElementException("no history before $end"))
            } else if (type == IMConversationType.Group) {
                IMOfflineIdleManager.instance.makeGroupMsg(chatId, list) { stored(BeanOfflineRes(list.size)) }
            } else {
                IMOfflineIdleManager.instance.makeSingleMsg(chatId, list, false) { stored(BeanOfflineRes(list.size)) }
            }
        }
        if (type == IMConversationType.Group) {
            ImOfflineApi.getInstance().getGroupChatHistory(chatId, 0, end, false, IMOfflineIdleManager.DEFAULT_SIZE)
                .setOnFail(onFail).setOnSuss { list, _ -> onPage(list) }
        } else {
            ImOfflineApi.getInstance().getSingleChatHistory(chatId, end, false)
                .setOnFail(onFail).setOnSuss { list, _ -> onPage(list) }
        }
    }

    /**
     * Fetches the read counts of the user's group messages among messages that the server has, and
     * stores them on the messages (isFromUI: the chat is told when one flips).
     */
    suspend fun updateGroupMsgReadCounts(chatId: Long, type: IMConversationType, messages: List<BaseMessage>, isFromUI: Boolean): List<BaseMessage> {
        val ids = messages.filter { ChatMsgReadMarkManager.isShowGroupReadStatus(it.message) }.map { it.serverId }
        if (type != IMConversationType.Group || ids.isEmpty()) return messages
        return fetchGroupMsgReadResult(chatId, ids, messages, isFromUI, type)
    }

    /**
     * Deletes the chat's burn-after-read messages whose time is up, and tells the chat to drop them.
     */
    fun autoTimerClearMsg() {
        val chatId = id ?: return
        val chatType = type ?: return
        val messageManager = IMManagerExt.getInstance().messageManager
        messageManager.getTimerClearMsgByChat(chatId, chatType, TimeUtils.getServerMillis()).forEach {
            messageManager.delMsgByDbId(it.dbId, "burnt after reading")
            EventBusUtils.post(EventChatDelMsg(chatId, it.dbId, 1))
        }
    }

    /**
     * Shows the chat back to the message messageId (a dbId) sent at timestamp: older pages are put
     * on top of the list until it is there, then the list scrolls to it. lookHe is IMConfig.LOOKHE as
     * the caller passes it; the local pages do not depend on it.
     */
    fun getSearchMessageById(messageId: Long, timestamp: Long, lookHe: Long?) {
        val view = mView ?: return
        mLaunchJob(mMain) {
            while (view.mDatas.none { it.dbId == messageId }) {
                val oldest = view.mDatas.firstOrNull()?.getCreateTime() ?: (timestamp + 1)
                if (oldest <= timestamp) break
                val page = getMessageFromLocal(oldest, null)
                if (page.isEmpty()) break
                view.putPage(page)
            }
            view.renderScrollById(messageId)
        }
    }

    /**
     * A screenshot notice clears the chat only over a live IM connection; otherwise the user is told.
     */
    fun checkScreenshotAskEnable(msg: IMBeanMessage): Boolean {
        if (msg.chatId != id || !IMManager.getInstance().isConnect) {
            ToastUtil.showShort(R.string.im_to_not_connected)
            return false
        }
        return true
    }
}
