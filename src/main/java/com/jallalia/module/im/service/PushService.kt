/*
 * Turns IM messages into system notifications through PushUtil, plays sound and vibration
 * according to the cached notice settings, and posts EventBus events that refresh the conversation
 * list or the open chat. Each of the three entry points converts its message with MessageFactory
 * before building a BeanPushNotice. The choice of sound depends on whether AppManager's top
 * activity is a ChatActivity showing the same chat id and type. The class keeps no state of its
 * own: it reads CacheHelper, AppManager and ChatInfoUtils on every call.
 */
package com.jallalia.module.im.service

import com.jallalia.im.basic.bean.BeanPushNotice
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventPushOffline
import com.jallalia.im.basic.event.EventPushOfflineToChat
import com.jallalia.im.basic.event.EventPushOfflineToCustomerChat
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.PushUtil
import com.jallalia.utlis.SystemPlay
import com.tencent.mars.xlog.Mloger
import kotlin.jvm.internal.Ref

class PushService {
    /**
     * Returns silently when MessageFactory yields null; this path plays no sound or vibration, and
     * the contentType!! throws if the converted message has no content type.
     */
    fun sendOnlineMsgNotice(
        beanMsg: IMBeanMessage
    ) {
        val message = MessageFactory.getMessage(beanMsg)?:return
        PushUtil.getInstance().PushNotify(
            BeanPushNotice(
                message.chatId,
                message.sender,
                message.type,
                message.contentType!!,
                message.message?.msg ?: "",
                message.isSelf,
                message.summary
            )
        )
    }

    /**
     * 发送客服通知方法
     */
    fun sendOfflineMsgNoticeByCustomer(pushLast: Long?) {
        // The notice is sent only if both the unread message and its conversion are non-null, but
        // the sound and vibration below run either way.
        val messageCus =
            IMManagerExt.getInstance().customerSevManager.lastMsgByUnRead
        Mloger.e("------$messageCus")
        if (messageCus != null) {
            val message = MessageFactory.getMessage(messageCus)
            if (message != null) PushUtil.getInstance().PushNotify(
                BeanPushNotice(
                    message.chatId,
                    message.sender,
                    message.type,
                    message.contentType!!,
                    message.message?.msg ?: "",
                    message.isSelf,
                    message.summary,
                    false
                ), { }
            )
        }
        val noticeSet = CacheHelper.getInstance().noticeSet
        if (noticeSet.sound) {
            val topActivity = AppManager.getInstance().topActivity()
            // When messageCus is null, both comparisons are false, so any top screen gets
            // playVoice; playXiu is used only for the chat that is already open.
            if (topActivity is ChatActivity
                && topActivity.identify == messageCus?.chatId
                && topActivity.type == messageCus?.type
            ) {
                SystemPlay.playXiu()
            } else {
                SystemPlay.playVoice()
            }
        }
        if (noticeSet.vibrate) {
            SystemPlay.playVibrate()
        }

        // Only a positive pushLast reaches the customer chat, so null or 0 posts nothing.
        if (pushLast != null && pushLast > 0) {
            EventBusUtils.post(EventPushOfflineToCustomerChat(pushLast))
        }
    }
    /**
     * 收到离线消息,在聊天界面显示或弹窗
     */
    fun sendOfflineMsgNotice(
        eventPushOffline: EventPushOffline
    ) {
        // A BooleanRef lets the PushNotify callback set the flag. It is created once for the whole
        // loop and is not reset for each chat, and it is read right after PushNotify returns.
        val hasRefresh = Ref.BooleanRef()

        /**
         * 对每个会话的最后一条未读消息发送通知
         */
        eventPushOffline.chatId.forEach {
            // Chats with no unread message of this type, or whose message cannot be converted, are
            // skipped with no notice, sound or vibration.
            val lastUnRead =
                IMManagerExt.getInstance().messageManager.getLastUnReadByChatId(it.chatId, eventPushOffline.type)
                    ?:return@forEach

            Mloger.e("onMessageEvent-----------------${lastUnRead.createTime}----${it.date}")
            val message = MessageFactory.getMessage(lastUnRead)?:return@forEach
            PushUtil.getInstance().PushNotify(
                BeanPushNotice(
                    message.chatId,
                    message.sender,
                    message.type,
                    message.contentType!!,
                    message.message?.msg ?: "",
                    message.isSelf,
                    message.summary,
                    false
                ), { hasRefresh.element = it }
            )
            val noticeSet = CacheHelper.getInstance().noticeSet
            if (noticeSet.sound && hasRefresh.element) {
                val topActivity = AppManager.getInstance().topActivity()
                // A non-chat top screen and a different chat both get playVoice; only a chat
                // matching both id and type gets playXiu.
                if (topActivity !is ChatActivity) {
                    SystemPlay.playVoice()
                } else if (topActivity.identify == message.chatId && topActivity.type == message.type) {
                    SystemPlay.playXiu()
                } else {
                    SystemPlay.playVoice()
                }
            }
            if (noticeSet.vibrate && hasRefresh.element) {
                SystemPlay.playVibrate()
            }
            Mloger.e("刷新离线消息最后一条")
        }
        Mloger.e("有推送消息,更新" + eventPushOffline.chatId + "----" + eventPushOffline.type)
        // Posted once after the loop, even when every chat was skipped.
        EventBusUtils.post(EventConversationRefresh(0))
        Mloger.e("--------更新内容 (" + ChatInfoUtils.identity + "::" + ChatInfoUtils.type + ")")
        //判断当前聊天内容是否有更新
        if (eventPushOffline.chatId
                .any { beanOfflineTag -> beanOfflineTag.chatId == ChatInfoUtils.identity } //查询是否包含当前打开的聊天窗口Id
            && eventPushOffline.type == ChatInfoUtils.type
        ) {//查询消息对象对象是否查询是否包含当前未读数据集合,刷新最新的一条数据

            // This runs only when the open chat from ChatInfoUtils (identity and type) is among
            // the offline chats. find takes the first entry with that id, and its date is sent to
            // the open chat.
            val beanOfflineTag = eventPushOffline.chatId.find { it.chatId  == ChatInfoUtils.identity }
            Mloger.e("-----PushServiee----${beanOfflineTag?.date}")
            beanOfflineTag?.let {
                EventBusUtils.post(EventPushOfflineToChat(it.chatId , eventPushOffline.type, it.date))
            }
        }
    }
}
