package com.jallalia.im.basic.bean

import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus

/**
 * One chat message as it is stored. chatId is the conversation (the friend's id in a single chat,
 * the group id in a group), contactId the sender; dbId is the local row id and serverId the id the
 * server gave it (0 until the server acknowledged it). msg is the body: plain text or a payload
 * bean as JSON, read according to contentType. createTime is the server's date in milliseconds.
 */
class IMBeanMessage(
    var dbId: Long = 0,
    var chatId: Long = 0,
    var contactId: Long = 0,
    var serverId: Long = 0,
    var type: IMConversationType = IMConversationType.Single,
    var msg: String = "",
    var extra: String? = null,
    var isSelf: Boolean = false,
    var contentType: IMElemType = IMElemType.TextNew,
    var createTime: Long = 0,
    @get:JvmName("sendStatus")
    var sendStatus: SendStatus = SendStatus.sendIng,
    var readStatus: Int = IMConstant.MSG_READ_STATUS_HAVE,
    var msgChildType: IMElemType? = null,
    //气泡id
    var bubbleId: Int = 0,
    //阅后即焚秒数, 0 不焚毁
    var destroy: Int = 0,
    //阅后即焚开始查看的时间
    var lookTime: Long = 0,
    //删除状态: 2 (IMConstant.MSG_DEL_STATUS_FALSE) 为已删除
    var delStatus: Int = 0
) {

    fun getSendStatus(): SendStatus = sendStatus
}
