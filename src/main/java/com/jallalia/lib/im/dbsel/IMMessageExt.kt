package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.MessageDBManager
import com.jallalia.lib.db.parser.MessageRowParser
import org.jetbrains.anko.db.parseOpt

/**
 * Writes only the arguments given as non-null (time is the createTime) and returns the message as
 * stored afterwards, or null when there is none with that dbId.
 */
fun MessageDBManager.updateMessageInfo(
    dbId: Long,
    status: SendStatus? = null,
    time: Long? = null,
    msg: String? = null,
    contentType: IMElemType? = null,
    serverId: Long? = null
): IMBeanMessage? {
    val values = listOf(
        "sendStatus" to status?.status,
        "createTime" to time,
        "msg" to msg,
        "contentType" to contentType?.type,
        "serverId" to serverId
    ).filter { it.second != null }
    if (values.isNotEmpty()) {
        db.update("im_message", *values.toTypedArray()).whereArgs("id = ?", "$dbId").exec()
    }
    return getMessage(dbId)
}

fun MessageDBManager.getMsgByServer(chatId: Long, type: IMConversationType, serverId: Long): IMBeanMessage? {
    return db.rawQuery(
        "select * from im_message where chatId = ? and type = ? and serverId = ? limit 1",
        arrayOf("$chatId", "${type.type}", "$serverId")
    ).use { it.parseOpt(MessageRowParser()) }
}
