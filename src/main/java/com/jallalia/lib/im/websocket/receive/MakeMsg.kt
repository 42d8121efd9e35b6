package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventWithDrawMsg
import com.jallalia.module.im.R
import com.jallalia.module.im.service.PushService
import com.jallalia.utlis.Utils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * Stores the chat messages that arrive, pushed by the IM websocket or pulled as history; a
 * withdrawal (IMElemType.Withdraw under a message's server id) turns the stored message into a notice.
 * Others' messages that came live are announced in the notification bar (PushService).
 */
class MakeMsg {

    /**
     * What became of a message: its date and its IMConstant.RECEIVE_MSG_STATUS_*.
     */
    class MsgBack(val date: Long, val status: Int)

    /**
     * Stores the message in body (as MsgResolve reads it) unless one with its server id is already
     * stored, then calls back (before it returns) with its date and status:
     * IMConstant.RECEIVE_MSG_STATUS_SUSS stored, _REPEAT already there, _EXCEPTION not a message. Others' messages are stored unread when
     * isUnRead; isNotify posts EventChatItemChanged for a stored one; isUpdateConversation points
     * the conversation at its newest message.
     */
    fun dealWithWsBody(
        body: WsSendBody<JsonElement>,
        isUnRead: Boolean,
        isNotify: Boolean,
        isUpdateConversation: Boolean = true,
        back: (MsgBack) -> Unit
    ) {
        val data = body.data
        val type = body.msgType
        val chatId = body.id?.toLongOrNull()
        if (data == null || !data.isJsonObject || type == null || chatId == null) {
            back(MsgBack(body.date, IMConstant.RECEIVE_MSG_STATUS_EXCEPTION))
            return
        }
        val wsMsg: WsMsg<JsonElement> =
            JsonUtils.defaultGson.fromJson(data, object : TypeToken<WsMsg<JsonElement>>() {}.type)
        val messageManager = IMManagerExt.getInstance().messageManager
        if (wsMsg.type == IMElemType.Withdraw) {
            // the sender withdrew its message msgId: the copy here becomes a notice that says so
            messageManager.getMsgByServer(chatId, type, wsMsg.msgId)?.let { withdrawn ->
                val notice = SystemMsg.systemInfo(IMSystemType.Normal, Utils.getContext().getString(R.string.im_they_withdrew_a_msg))
                messageManager.updateMessageInfo(withdrawn.dbId, msg = JsonUtils.getJsonStr(notice), contentType = IMElemType.System)
                if (isNotify) {
                    EventBusUtils.post(EventWithDrawMsg(withdrawn))
                    EventBusUtils.post(EventChatItemChanged(withdrawn.dbId))
                }
            }
            back(MsgBack(body.date, IMConstant.RECEIVE_MSG_STATUS_SUSS))
            return
        }
        if (messageManager.getMsgByServer(chatId, type, wsMsg.msgId) != null) {
            back(MsgBack(body.date, IMConstant.RECEIVE_MSG_STATUS_REPEAT))
            return
        }
        val content = wsMsg.msg?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
        val isSelf = body.sendId == UserInfoUtils.getInstance().userId
        val stored = IMBeanMessage(
            chatId = chatId,
            contactId = body.sendId,
            serverId = wsMsg.msgId,
            type = type,
            msg = content,
            isSelf = isSelf,
            contentType = wsMsg.type ?: IMElemType.NONE,
            createTime = body.date,
            sendStatus = SendStatus.sendSuss,
            readStatus = if (isUnRead && !isSelf) IMConstant.MSG_READ_STATUS_UN else IMConstant.MSG_READ_STATUS_HAVE,
            bubbleId = wsMsg.bubbleId,
            destroy = wsMsg.destroy
        )
        val dbId = messageManager.createMessage(stored)
        stored.dbId = dbId
        if (!isSelf && isAtMe(stored)) {
            IMManagerExt.getInstance().getIMAtMessageExt().atMsgDBManager.addAtMsg(stored, dbId)
        }
        if (isUpdateConversation) {
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, type)
        }
        // an agent's message opens the customer-service talk with them
        if (type == IMConversationType.CustomerSev && !isSelf && body.sendId != KefuAccount.officalId) {
            KefuAccount.kefuStaffId = body.sendId
        }
        if (isNotify) {
            EventBusUtils.post(EventChatItemChanged(dbId))
            if (!isSelf) handOnCall(chatId, wsMsg.type, content)
            if (!isSelf) PushService().sendOnlineMsgNotice(stored)
        }
        back(MsgBack(body.date, IMConstant.RECEIVE_MSG_STATUS_SUSS))
    }

    /**
     * An @ message (MsgAt) of a group whose userIds name the signed-in user.
     */
    private fun isAtMe(msg: IMBeanMessage): Boolean {
        if (msg.type != IMConversationType.Group || msg.contentType != IMElemType.At) return false
        val at = runCatching { JsonUtils.defaultGson.fromJson(msg.msg, MsgAt::class.java) }.getOrNull() ?: return false
        val me = UserInfoUtils.getInstance().userId?.toString() ?: return false
        return at.userIds.split(",").any { it.trim() == me }
    }

    /**
     * A call signal that came in live goes on to the call module (AroProviderApi.getCallApi()).
     */
    private fun handOnCall(chatId: Long, type: IMElemType?, content: String) {
        if (type != IMElemType.Call && type != IMElemType.CallVideo && type != IMElemType.GroupCall) return
        val call = AroProviderApi.getCallApi() ?: return
        val msg = try {
            JsonUtils.defaultGson.fromJson(content, BeanRtcMsg::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        if (type == IMElemType.GroupCall) call.receiveGroupVoiceRtc(chatId, msg) else call.receiveCall(chatId, msg, type == IMElemType.Call)
    }
}
