/*
 * Sends one chat message for a given contact and conversation type over the IM web socket and
 * reports the result through an IMDataCallBack. sendMessage turns the stored message into a WsMsg
 * inside a WsSendBody. Before that, it stops text-like messages that hit the sensitive-word check,
 * and then it passes the body to sendMsg. sendMsg either marks official notification accounts as
 * sent locally or writes the frame to the socket and starts a timeout timer. Results arrive as
 * EventBus events in the onMessageEvent handlers or as a timeout in outTimer, and each of these
 * unregisters the manager, since msgId holds only one pending id.
 */
package com.jallalia.lib.im.websocket.send

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.im.basic.event.EventMsgSensitive
import com.jallalia.im.basic.event.EventSendMsgSix
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.SingleChatKeywordManager
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatMsgManager2(var contactId: Long, var type: IMConversationType) : BaseManager() {

    /**
     * Set once in init. It is null when no conversation exists for contactId and type, and it is
     * copied into every chat WsSendBody.
     */
    var token: String? = ""

    init {
        token = IMManagerExt.getInstance().conversationManager.getConversationByChatId(contactId, type)?.token
        // Registering at construction lets the handlers below receive results from the first send
        // on. Each handler unregisters after it reports one result.
        EventBusUtils.register(this)
    }

    /**
     * Inside mLaunchJob, this checks the message text against the single-chat keywords. On any
     * match it sends one reportChatKeyword frame with the peer chatId and the keywords joined by
     * commas, so matches a and b give keyword "a,b". With no match it sends nothing.
     */
    private fun matchedKeywordsReport(msg: IMBeanMessage) {
        mLaunchJob {
            val matchedKeywords = SingleChatKeywordManager.instance.getMatchedKeywords(msg.msg)
            if (matchedKeywords.isNotEmpty()) {
                //上报
                val map = mapOf(
                    "uid" to msg.chatId,
                    "keyword" to matchedKeywords.joinToString(",")
                )
                // The map JSON is nested under a param key, for example
                // {"param":{"uid":5,"keyword":"a,b"}}.
                IMWebSocket.getInstance()
                    .sendMsg(WSEnum.reportChatKeyword, "{\"param\":${JsonUtils.getJsonStr(map)}}")
            }
        }
    }

    fun sendMessage(msg: IMBeanMessage, serverId: Long? = null) {
        // msg.dbId becomes msgId and also serves as the seq for the socket frame and the timer,
        // which lets onMessageEvent match this message's EventChatMsg.
        msgId = msg.dbId
        var content = ""
        // A file message is parsed from its JSON, its localPath is cleared, and the object is
        // serialized again as the outgoing content.
        if (msg.contentType == IMElemType.File) {
            val msgFile = (if (TextUtils.isEmpty(msg.msg)) null else {
                try {
                    JsonUtils.defaultGson.fromJson(msg.msg, MsgFile::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }?.apply { localPath = "" })
            content = JsonUtils.getJsonStr(msgFile!!)
        } else {
            // A type that MessageTextManager reports as changeable gets converted text. Any other
            // type sends msg.msg unchanged.
            content =
                if (MessageTextManager.getInstance().isChangeContentType(msg.contentType)) {
                    MessageTextManager.getInstance().changeTextContent(msg)
                } else msg.msg
        }

        // Only At, ReplyNew, Reply and TextNew go through the sensitive-word check. A null result
        // from checkSenWord counts as passing.
        if (msg.contentType == IMElemType.At || msg.contentType == IMElemType.ReplyNew || msg.contentType == IMElemType.Reply || msg.contentType == IMElemType.TextNew) {
            val checkSenWord = SensitiveWordManager.instance.checkSenWord(msg.msg)
            // 关键字上报
            if (checkSenWord == null) {
                // Keyword reporting runs only for text that passed the check, in single chats, and
                // not with the file account.
                if (msg.type == IMConversationType.Single) {
                    if (msg.chatId != FileAccount.officalId) {
                        matchedKeywordsReport(msg)
                    }
                }
            }

            // A sensitive hit ends the send here. The app shows a toast, sets the DB status to
            // sendSensitiveFail, calls back with code 400, posts EventMsgSensitive and
            // unregisters. Nothing reaches the socket and no timer starts.
            if (checkSenWord != null) {
                val str = Utils.getContext().getString(R.string.im_content_contains_sensitive_words)
                ToastUtil.showShort(str)
                IMManagerExt.getInstance().messageManager.updateMessageInfo(
                    msg.dbId,
                    SendStatus.sendSensitiveFail
                )
                callBack?.onSuccess(
                    EventChatMsg(
                        msg.dbId,
                        msg.serverId,
                        msg.createTime,
                        400,
                        SendStatus.sendSensitiveFail,
                        Utils.getContext().getString(R.string.im_sensitive_words)
                    )
                )
                EventBusUtils.post(EventMsgSensitive(msg.dbId, msg.chatId, msg.type))
                unRegister()
                return
            }
        }


        val sendMsg: WsMsg<String> = WsMsg<String>(msg.contentType, content).apply {
            bubbleId = msg.bubbleId //气泡id
            destroy = msg.destroy  //自毁
        }
        // The message id is chosen in this order: an explicit serverId, then a nonzero
        // msg.serverId. With serverId null and msg.serverId 0, msgId keeps whatever WsMsg set.
        if (serverId != null) {
            sendMsg.msgId = serverId
        } else if (msg.serverId != 0L) {
            sendMsg.msgId = msg.serverId
        }
        val wsSendBody = WsSendBody<WsMsg<String>>().apply {
            data = sendMsg
            // id carries the peer chatId as a string. msgType comes from the manager's own
            // conversation type, not from msg.type.
            id = "${msg.chatId}"
            msgType = type
            token = this@ChatMsgManager2.token
        }

        sendMsg(msg.dbId, wsSendBody)
    }


    /**
     * seq is the local dbId. It tags the socket frame, keys the timeout timer and identifies the
     * EventChatMsg result.
     */
    fun sendMsg(seq: Long, msg: WsSendBody<WsMsg<String>>) {
        // The system notification and save-money accounts never go over the socket. The message is
        // marked sendSuss with the current time for both times, and a 200 EventChatMsg is posted,
        // which this manager's own handler picks up when seq equals msgId.
        if (contactId == SystemNotificationAccount.officalId || contactId == SaveMoneyAccount.officalId) {
            val now = System.currentTimeMillis()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(
                seq,
                SendStatus.sendSuss,
                now,
                null,
                null,
                now
            )
            EventBusUtils.post(EventChatMsg(seq, now, now, 200, SendStatus.sendSuss, ""))
        } else {
            // stage 1 is set before serialization so that it appears in the sent JSON.
            msg.data?.stage = 1
            val content = JsonUtils.sendGson.toJson(msg)
            IMWebSocket.getInstance().sendMsg(WSEnum.opMsgSend, content, seq)
            // The timer receives the same serialized content that was sent and starts on mMain. It
            // starts whatever the socket's send call returns.
            mLaunchJob(mMain) {
                SendOutTimerManager.getInstance().startTimer(seq, content)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessageEvent(event: EventChatMsg) {
        // Only this manager's message: another send's result is left to its own manager.
        if (event.seq != msgId) return
        // cancelTimer runs with the same seq that started the timer, before the caller is told of
        // the result.
        cancelTimer(event.seq)
        callBack?.onSuccess(event)
        unRegister()
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessageEvent(event: EventSendMsgSix) {
        // This handles only single chats whose chatId is this contact, without checking msgId. The
        // message is looked up by server id, and if the DB has it, the callback gets a success
        // with code 0 and the event's date. If no message is found, the manager stays registered.
        if (type == IMConversationType.Single && event.chatId == contactId) {
            //收消息后发消息再发消息成功后，老的code=6  丢到这里处理
            val message = IMManagerExt.getInstance().messageManager.getMsgByServer(
                event.chatId, IMConversationType.Single, event.serVerId
            )
            message?.apply {
                callBack?.onSuccess(
                    EventChatMsg(
                        dbId,
                        event.serVerId,
                        event.date,
                        0,
                        SendStatus.sendSuss,
                        Utils.getContext().getString(R.string.im_send_succ)
                    )
                )
                unRegister()
            }
        }


    }

    /**
     * This stays null until setCallBack is called. Results that arrive earlier are skipped by the
     * ?. calls, but the DB updates and posted events still happen.
     */
    private var callBack: IMDataCallBack<EventChatMsg>? = null

    fun setCallBack(callBack: IMDataCallBack<EventChatMsg>) {
        this.callBack = callBack
    }

    fun unRegister() {
        EventBusUtils.unregister(this)
    }

    /**
     * A dbId of 0 is ignored, and a message already at sendSuss is left alone, so a late timeout
     * cannot undo a saved success. Otherwise the row becomes sendFail. If updateMessageInfo
     * returns the row, EventMsgOutTime is posted, the callback gets error 313 and the manager
     * unregisters.
     */
    override fun outTimer(dbId: Long) {
        Mloger.e("outTimer-------------消息超时")
        if (dbId == 0L) return
        val message = IMManagerExt.getInstance().messageManager.getMessage(dbId)
        if (message != null && message.getSendStatus() === SendStatus.sendSuss) return
        var upDateMsg = IMManagerExt.getInstance().messageManager.updateMessageInfo(
            dbId,
            SendStatus.sendFail
        )

        upDateMsg?.apply {
            Mloger.e("-------------消息超时")
            val chatMsg: EventMsgOutTime =
                EventMsgOutTime(this.dbId, this.chatId, this.type)
            EventBusUtils.post(chatMsg)
            callBack?.onError(313, "");
            unRegister()
        }
    }


}
