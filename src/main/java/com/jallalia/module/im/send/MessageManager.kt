/*
 * Routes outgoing chat messages to the socket send proxy. When a message is being resent, send
 * first deletes the older copy from the database and posts a deletion event. It then either sends
 * the message at once or passes it to a preprocessing job chosen by content type, which calls
 * sendPlump when it finishes. renewNetMessage chooses a renew job by type and reports the job's
 * result through a callback. Each job gets its endJob callback before startMake is called.
 */
package com.jallalia.module.im.send

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.send.config.MessageBuilder
import com.jallalia.module.im.send.renew.IImageRenew
import com.jallalia.module.im.send.renew.IRenew
import com.jallalia.module.im.send.renew.ITextRenew
import com.jallalia.module.im.send.renew.IUnknowRenew
import com.jallalia.module.im.send.renew.IVideoRenew
import com.jallalia.module.im.send.renew.IVoiceRenew
import com.jallalia.module.im.send.sender.IFileSend
import com.jallalia.module.im.send.sender.IImageSend
import com.jallalia.module.im.send.sender.ILocationSend
import com.jallalia.module.im.send.sender.IMergeSend
import com.jallalia.module.im.send.sender.ISend
import com.jallalia.module.im.send.sender.ISystemSend
import com.jallalia.module.im.send.sender.ITextSend
import com.jallalia.module.im.send.sender.IUnknowSend
import com.jallalia.module.im.send.sender.IVideoSend
import com.jallalia.module.im.send.sender.IVoiceSend

class MessageManager {

    fun send(builder: MessageBuilder) {
        //消息重发前优先处理老消息
        val mOldMsgDbId = builder.mOldMsgDbId
        if (mOldMsgDbId !=null){
            val oldMsgDbId = mOldMsgDbId.toLong()
            // The old row is removed before the new copy goes out. The event carries the chat id,
            // the old database id and the constant 1.
            IMManagerExt.instance.messageManager.delMsgByDbIdWithResend(oldMsgDbId)

            //  消息被删除时发出通知
            EventBusUtils.post(EventChatDelMsg(builder.mIBeanMessage.chatId,oldMsgDbId, 1))
        }

        // On the direct path the compress flag is never read.
        if (builder.mIsDirect) {
            // 直接进行发送
            ChatMsgSendProxy.instance.sendPlump(builder.mIBeanMessage)
        } else {
            // 先进行预处理后进行发送
            preprocessAndSend(builder.mIBeanMessage,builder.mCompress)
        }

    }

    /**
     * 按消息类型预处理后进行发送
     */
    private fun preprocessAndSend(message : IMBeanMessage, compress: Boolean = false) {
        val send: ISend
        // Six text-like types share ITextSend, for example Reply, At and FromGroupReply. Any
        // contentType not listed here falls to IUnknowSend.
        when (message.contentType) {
            IMElemType.Text, IMElemType.Reply,IMElemType.ReplyNew, IMElemType.At, IMElemType.FromGroupReply,IMElemType.TextNew-> {
                send = ITextSend(message)
            }

            IMElemType.Video ->{
                // Only the video job is given the compress flag.
                send = IVideoSend(message,compress)
            }
            IMElemType.ImageNew -> {

                send = IImageSend(message)
            }
            IMElemType.VoiceNew -> {
                send = IVoiceSend(message)

            }

            IMElemType.Location -> {
                send = ILocationSend(message)
            }

            IMElemType.File -> {
                send = IFileSend(message)
            }

            IMElemType.Merge -> {
                send = IMergeSend(message)
            }

            IMElemType.System -> {
                send = ISystemSend(message)
            }
            else -> {
                send = IUnknowSend(message)
            }
        }

        // The callback sends the same message instance that was handed to the job. It is
        // registered before startMake so that it is in place when the job finishes.
        send.endJob { ChatMsgSendProxy.instance.sendPlump(message) }
        send.startMake()
    }

    /**
     * 只做重发
     */
    fun renewNetMessage(msg: String, type: IMElemType?, back: (Boolean, String) -> Unit) {
        val renew: IRenew
        // This set is narrower than in preprocessAndSend. A null type, or any type besides the
        // four listed, uses IUnknowRenew.
        when (type) {
            IMElemType.TextNew -> {
                renew = ITextRenew(msg)
            }

            IMElemType.Video -> {
                renew = IVideoRenew(msg)
            }

            IMElemType.ImageNew -> {
                renew = IImageRenew(msg)
            }

            IMElemType.VoiceNew -> {
                renew = IVoiceRenew(msg)
            }
            else -> {
                renew = IUnknowRenew(msg)
            }
        }

        // back gets renew.msg as read when the job ends, not the msg argument.
        renew.endJob { success -> back(success, renew.msg) }
        renew.startMake()
    }

    companion object {
        /**
         * Java callers reach the shared instance through MessageManager.getInstance().
         */
        @JvmStatic
        val instance: MessageManager by lazy { MessageManager() }
    }

}
