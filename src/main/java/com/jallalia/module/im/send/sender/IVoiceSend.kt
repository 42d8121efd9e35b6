package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * The sender of voice messages (MsgVoice): the message is stored and shown, its recording uploaded;
 * then its body carries the recording's address. A body with an address goes as it is.
 */
class IVoiceSend(msg: IMBeanMessage) : ISend(msg) {

    override fun startMake() {
        val voice = try {
            JsonUtils.defaultGson.fromJson(msg.msg, MsgVoice::class.java)
        } catch (e: Exception) {
            null
        }
        if (voice == null || voice.path.startsWith("http")) {
            back?.invoke(false)
            return
        }
        ChatInfoUtils.setClearTimer(msg, msg.chatId, msg.type)
        msg.sendStatus = SendStatus.sendUpLoadIng
        saveMessageInfo()
        eventChatReceiveMsg()
        val upType = if (msg.type == IMConversationType.Group) UpEnum.GROUP_CHATVOICE else UpEnum.CHATVOICE
        FileUpLoadUtils.getInstance().uploadVoiceFile(upType, voice.path, msg.chatId, VoiceSendCallback(msg, this, voice))
    }
}
