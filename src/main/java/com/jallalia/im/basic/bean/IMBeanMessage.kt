package com.jallalia.im.basic.bean

import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import java.io.Serializable

/**
 * One chat message as it is stored. chatId is the conversation (the friend's id in a single chat,
 * the group id in a group), contactId the sender; dbId is the local row id and serverId the id the
 * server gave it (0 until the server acknowledged it). msg is the body: plain text or a payload
 * bean as JSON, read according to contentType. createTime is the server's date in milliseconds.
 * Serializable, so a message can travel as an Intent extra.
 */
class IMBeanMessage(
    var dbId: Long = 0,
    @get:JvmName("chatId")
    var chatId: Long = 0,
    var contactId: Long = 0,
    var serverId: Long = 0,
    @get:JvmName("type")
    var type: IMConversationType = IMConversationType.Single,
    var msg: String = "",
    @get:JvmName("extra")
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
) : Serializable {

    // 已读标记: IMConstant.MSG_READ_STATUS_UN (1) 未读, MSG_READ_STATUS_HAVE (0) 已读
    var msgReadStatusMark: Int = IMConstant.MSG_READ_STATUS_UN

    // 群消息已读人数
    var readCount: Int = 0

    // 群消息可读的总人数
    var totalUserCount: Int = 0

    // 搜索: 此会话中含关键字的消息数
    var msgCount: Int = 0

    // 消息的纯文本摘要
    var msgSimple: String = ""

    // The same flag as isSelf, under the name some callers write
    var self: Boolean
        get() = isSelf
        @JvmName("setSelfFlag") set(value) {
            isSelf = value
        }

    fun getSendStatus(): SendStatus = sendStatus

    fun getChatId(): Long = chatId

    fun getType(): IMConversationType = type

    fun getExtra(): String? = extra

    @JvmName("dbIdOf") fun getDbId(): Long = dbId

    @JvmName("createTimeOf") fun getCreateTime(): Long = createTime

    // 阅后即焚消息
    fun isClearTime(): Boolean = destroy > 0

    // 阅后即焚且未查看: 图片视频模糊显示
    val isBlurry: Boolean get() = destroy > 0 && lookTime == 0L

    // 群消息已有人读过
    fun isGroupMsgBeenRead(): Boolean = readCount > 0

    // The same, under the name some callers read
    val isGroupMsgBeenRead: Boolean
        @JvmName("groupMsgBeenRead") get() = readCount > 0

    /** A new message with this one's stored fields. */
    fun copy() = IMBeanMessage(dbId, chatId, contactId, serverId, type, msg, extra, isSelf, contentType, createTime,
        sendStatus, readStatus, msgChildType, bubbleId, destroy, lookTime, delStatus)
}
