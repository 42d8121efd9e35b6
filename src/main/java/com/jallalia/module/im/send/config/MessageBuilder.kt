package com.jallalia.module.im.send.config

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.send.MessageManager
import com.jallalia.utlis.TimeUtils

/**
 * One message of this side to the chat chatId (of type), as MessageClient.with(...).asXxx(...)
 * builds it; send() hands it to MessageManager: through its type's sender unless mIsDirect, its
 * video compressed first when mCompress, in place of the row mOldMsgDbId when that is a resend.
 */
class MessageBuilder(private val chatId: Long, private val type: IMConversationType) {

    lateinit var mIBeanMessage: IMBeanMessage
    var mIsDirect = false
    var mCompress = false
    var mOldMsgDbId: Long? = null

    /** An image message; json is its MsgImage, whose o already says whether it is the original. */
    fun asImageMsg(json: String, isOriginal: Boolean) = message(IMElemType.ImageNew, json)

    /** A video message of the file at path (duration in ms, w x h), compressed first when compress. */
    fun asVideo(path: String, duration: Int, compress: Boolean, w: Int, h: Int): MessageBuilder {
        mCompress = compress
        return message(IMElemType.Video, JsonUtils.getJsonStr(MsgVideo(path, duration).also {
            it.w = w
            it.h = h
        }))
    }

    /** A message that a message model built (its body and type): it goes to this chat. */
    fun asMessage(message: IMBeanMessage) = apply {
        message.chatId = chatId
        message.type = type
        message.contactId = UserInfoUtils.getInstance().userId ?: 0L
        message.isSelf = true
        mIBeanMessage = message
    }

    fun send() = MessageManager.instance.send(this)

    private fun message(contentType: IMElemType, body: String) = apply {
        mIBeanMessage = IMBeanMessage(
            chatId = chatId, contactId = UserInfoUtils.getInstance().userId ?: 0L, type = type, msg = body,
            isSelf = true, contentType = contentType, createTime = TimeUtils.getServerMillis()
        )
    }
}
