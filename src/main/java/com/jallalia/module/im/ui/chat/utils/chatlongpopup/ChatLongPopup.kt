package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.content.Context
import android.graphics.Point
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.view.ChatBottomView
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.utlis.TimeUtils

/**
 * The menu of a whole message: copy its text (when the whole text was selected, fromType
 * FROM_TEXT), delete it from this device, withdraw it when it is the user's own sent message, and
 * (in the chat screen) answer it, forward it to a chat picked, select several messages, star it or add it
 * to the favourites.
 * A child message (a part shown inside another message) cannot be withdrawn on its own.
 */
class ChatLongPopup @JvmOverloads constructor(
    context: Context,
    message: BaseMessage,
    point: Point,
    private val isChildMsg: Boolean = false,
    private val content: String? = null,
    private val fromType: Int = 0
) : AbstractLongClickPopup(context, message, point) {

    init {
        val bean = message.message
        if (fromType == FROM_TEXT && content != null) {
            addAction(R.string.screens_copy) { copy(content) }
        }
        if (bean != null) {
            addAction(R.string.screens_delete) { delete() }
            if (bean.isSelf && !isChildMsg && bean.sendStatus == SendStatus.sendSuss) {
                addAction(R.string.screens_withdraw) { withdraw() }
            }
            if (context is ChatActivity) {
                addAction(R.string.im_reply) { context.findViewById<ChatBottomView>(R.id.flt_chat).showReply(bean, true) }
                addAction(R.string.im_transfer) {
                    ForwardingUtils.getInstance().recordMsg(bean.getMessageSelf())
                    ForwardingUtils.getInstance().goSelectSendRecentActivity(context)
                }
                addAction(R.string.im_multi_select) { context.startSelection() }
                addAction(R.string.im_star) { com.jallalia.module.im.utils.ImportantThingUtil.addImportantThing(bean) }
                addAction(R.string.im_favorite) { AroProviderUtils.getInstance().getIMCache()?.addFavorite(message.sender, bean.msg, bean.contentType.type, bean.serverId) }
            }
        }
        show()
    }

    /**
     * Removes the message's row and tells the chat to drop it.
     */
    private fun delete() {
        val bean = baseMessage.message ?: return
        IMManagerExt.getInstance().messageManager.delMsgByDbId(bean.dbId, "deleted by the user")
        EventBusUtils.post(EventChatDelMsg(bean.chatId, bean.dbId, 1))
        delCallBack?.invoke()
    }

    /**
     * Turns the stored message into the "you withdrew a message" notice, stamped with the server
     * time of the withdrawal, tells the chat that its row changed, and withdraws it on the server.
     */
    private fun withdraw() {
        val bean = baseMessage.message ?: return
        val revoke = JsonObject().apply { addProperty("time", TimeUtils.getServerMillis()) }.toString()
        val notice = JsonUtils.getJsonStr(SystemMsg.systemInfo(IMSystemType.Revoke, revoke))
        // the text it held stays in extra, for "re-edit"
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            bean.dbId, msg = notice, contentType = IMElemType.System,
            extra = if (bean.contentType == IMElemType.TextNew) bean.msg else null
        )
        EventBusUtils.post(EventChatItemChanged(bean.dbId))
        // the receivers' copies go too: the message's server id goes out again as a withdrawal
        val withdrawal = IMBeanMessage(chatId = bean.chatId, type = bean.type, contentType = IMElemType.Withdraw).apply { dbId = bean.dbId }
        ChatMsgManager2(bean.chatId, bean.type).sendMessage(withdrawal, bean.serverId)
        withdrawCallBack?.invoke()
    }

    companion object {
        /** fromType of a long press on a message's text with all of it selected. */
        const val FROM_TEXT = 3
    }
}
