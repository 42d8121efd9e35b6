package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.MessageRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * 聊天消息：im_message，一条消息一行，dbId 为行ID
 */
open class MessageDBManager : BaseDBManager() {

    /**
     * Stores a new message and returns its dbId; the dbId of msg is not used.
     */
    fun createMessage(msg: IMBeanMessage): Long = with(msg) {
        db.insert(
            "im_message",
            "chatId" to chatId,
            "contactId" to contactId,
            "serverId" to serverId,
            "type" to type.type,
            "msg" to this.msg,
            "extra" to extra,
            "isSelf" to isSelf,
            "contentType" to contentType.type,
            "createTime" to createTime,
            "sendStatus" to sendStatus.status,
            "readStatus" to readStatus,
            "msgChildType" to msgChildType?.type,
            "bubbleId" to bubbleId,
            "destroy" to destroy,
            "lookTime" to lookTime,
            "delStatus" to delStatus
        )
    }

    /** This side's messages still marked as being sent, oldest first. */
    fun getSendingMessages(): List<IMBeanMessage> =
        db.rawQuery("select * from im_message where isSelf = 1 and sendStatus = ? order by createTime",
            arrayOf("${com.jallalia.im.basic.enums.status.SendStatus.sendIng.status}"))
            .use { it.parseList(MessageRowParser()) }

    fun getMessage(dbId: Long): IMBeanMessage? {
        return db.rawQuery("select * from im_message where id = ?", arrayOf("$dbId"))
            .use { it.parseOpt(MessageRowParser()) }
    }

    /** The messages of contentType that others sent, newest first. */
    fun getReceivedMessages(contentType: IMElemType): List<IMBeanMessage> =
        db.rawQuery("select * from im_message where isSelf = 0 and contentType = ? order by createTime desc",
            arrayOf("${contentType.type}"))
            .use { it.parseList(MessageRowParser()) }

    /**
     * The page (20) of the chat's messages before time, oldest first; the newest page when time is
     * null.
     */
    fun getMessageByChat(chatId: Long, type: IMConversationType, time: Long? = null): List<IMBeanMessage> {
        return db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and createTime < ? order by createTime desc, id desc limit 20",
            arrayOf("$chatId", "${type.type}", "${time ?: Long.MAX_VALUE}")
        ).use { it.parseList(MessageRowParser()) }.reversed()
    }

    /**
     * The text messages that hold keyWord (any case), newest first, less those of the chats
     * excluded; chatId: of that chat only (of type).
     */
    fun searchMessages(keyWord: String, excluded: LongArray, chatId: Long? = null, type: IMConversationType? = null): List<IMBeanMessage> {
        val texts = listOf(IMElemType.Text, IMElemType.TextNew, IMElemType.At).map { "${it.type}" }
        var where = "msg like ? and contentType in (?, ?, ?) and delStatus != ?"
        val args = mutableListOf("%$keyWord%")
        args.addAll(texts)
        args.add("${IMConstant.MSG_DEL_STATUS_FALSE}")
        if (excluded.isNotEmpty()) {
            where += " and chatId not in (${excluded.joinToString(",") { "?" }})"
            args.addAll(excluded.map { "$it" })
        }
        if (chatId != null && type != null) {
            where += " and chatId = ? and type = ?"
            args.add("$chatId")
            args.add("${type.type}")
        }
        return db.rawQuery("select * from im_message where $where order by createTime desc, id desc", args.toTypedArray())
            .use { it.parseList(MessageRowParser()) }
    }

    fun queryAtMessageByIds(dbIds: List<Long>): List<IMBeanMessage> {
        return db.rawQuery("select * from im_message where id in (${dbIds.joinToString(",") { "?" }})",
            dbIds.map { "$it" }.toTypedArray())
            .use { it.parseList(MessageRowParser()) }
    }

    /**
     * Of the given messages, those not read yet, oldest first.
     */
    fun queryUnreadAtMeMessage(dbIds: List<Long>): List<IMBeanMessage> {
        return db.rawQuery(
            "select * from im_message where id in (${dbIds.joinToString(",") { "?" }}) and readStatus != ? order by createTime",
            (dbIds.map { "$it" } + "${IMConstant.MSG_READ_STATUS_HAVE}").toTypedArray()
        ).use { it.parseList(MessageRowParser()) }
    }

    /** Deletes every stored message. */
    fun delAllMsg() {
        getDB().delete("im_message", null, null)
    }
}
