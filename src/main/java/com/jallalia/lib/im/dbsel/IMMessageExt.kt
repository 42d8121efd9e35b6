package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.MessageDBManager
import com.jallalia.lib.db.parser.MessageRowParser
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * The chat messages as the IM code reads and writes them (IMManagerExt.messageManager).
 */
class IMMessageExt : MessageDBManager() {

    /**
     * Writes only the arguments given as non-null (time is the createTime) and returns the message
     * as stored afterwards, or null when there is none with that dbId. msgSimple, the plain text of
     * a text body, is kept in msg itself (the table has no column of its own for it);
     * audioPLayUrl is a voice body that carries its uploaded file's address and is stored as msg.
     */
    fun updateMessageInfo(
        dbId: Long,
        status: SendStatus? = null,
        time: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long? = null,
        msgChildType: IMElemType? = null,
        extra: String? = null,
        readStatus: Int? = null,
        contactId: Long? = null,
        msgSimple: String? = null,
        destroy: Int? = null,
        lookTime: Long? = null,
        audioPLayUrl: String? = null
    ): IMBeanMessage? {
        val values = listOf(
            "sendStatus" to status?.status,
            "createTime" to time,
            "msg" to (msg ?: audioPLayUrl),
            "contentType" to contentType?.type,
            "serverId" to serverId,
            "msgChildType" to msgChildType?.type,
            "extra" to extra,
            "readStatus" to readStatus,
            "contactId" to contactId,
            "destroy" to destroy,
            "lookTime" to lookTime
        ).filter { it.second != null }
        if (values.isNotEmpty()) {
            db.update("im_message", *values.toTypedArray()).whereArgs("id = ?", "$dbId").exec()
        }
        return getMessage(dbId)
    }

    fun getMsgByServer(chatId: Long, type: IMConversationType, serverId: Long): IMBeanMessage? {
        return db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and serverId = ? limit 1",
            arrayOf("$chatId", "${type.type}", "$serverId")
        ).use { it.parseOpt(MessageRowParser()) }
    }

    /**
     * The red packet message (new packets: CoinsRedNew, JxWalletRed) with this order number.
     */
    fun getRedMsgByOrderNo(orderNo: String): IMBeanMessage? {
        return db.rawQuery(
            "select * from im_message where contentType in (?, ?) and msg like ? limit 1",
            arrayOf("${IMElemType.CoinsRedNew.type}", "${IMElemType.JxWalletRed.type}", "%\"orderNo\":\"$orderNo\"%")
        ).use { it.parseOpt(MessageRowParser()) }
    }

    /** Stores the read counts of the group's messages (by serverId). */
    fun updateGroupMessageReadCount(chatId: Long, counts: List<BeanGroupMsgReadCount>) {
        counts.forEach {
            db.update("im_message", "readCount" to it.read, "totalUserCount" to it.total)
                .whereArgs("chatId = ? and type = ? and serverId = ?", "$chatId", "${IMConversationType.Group.type}", "${it.messageId}").exec()
        }
    }

    /**
     * Removes the chat's message that the server knows by serverId.
     */
    fun delMsgByServerId(chatId: Long, type: IMConversationType, serverId: Long) {
        db.delete("im_message", "chatId = ? and type = ? and serverId = ?", "$chatId", "${type.type}", "$serverId")
    }

    /**
     * Removes the message with this dbId; why says the reason, for the log.
     */
    fun delMsgByDbId(dbId: Long, why: String) {
        val count = db.delete("im_message", "id = ?", "$dbId")
        Mloger.d("删除消息 $dbId ($count): $why")
    }

    /**
     * The chat's page (20) of messages before time (the newest page when time is null), only
     * senderId's when given, oldest first.
     */
    fun getMessage(chatId: Long, type: IMConversationType, time: Long?, senderId: Long?): List<IMBeanMessage> {
        if (senderId == null) return getMessageByChat(chatId, type, time)
        return db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and createTime < ? and contactId = ? order by createTime desc, id desc limit 20",
            arrayOf("$chatId", "${type.type}", "${time ?: Long.MAX_VALUE}", "$senderId")
        ).use { it.parseList(MessageRowParser()) }.reversed()
    }

    /** The chat's newest message of others that is not read yet, or null. */
    fun getLastUnReadByChatId(chatId: Long, type: IMConversationType): IMBeanMessage? {
        return db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and isSelf = 0 and readStatus = ? order by createTime desc, id desc limit 1",
            arrayOf("$chatId", "${type.type}", "${IMConstant.MSG_READ_STATUS_UN}")
        ).use { it.parseOpt(MessageRowParser()) }
    }

    /**
     * The chat's burn-after-read messages whose time is up at now: seen (lookTime) and destroy
     * seconds past it, or destroy 1 (gone once seen).
     */
    fun getTimerClearMsgByChat(chatId: Long, type: IMConversationType, now: Long): List<IMBeanMessage> {
        return db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and destroy > 0 and lookTime > 0 and (destroy = 1 or lookTime + destroy * 1000 <= ?)",
            arrayOf("$chatId", "${type.type}", "$now")
        ).use { it.parseList(MessageRowParser()) }
    }

    /** The message with this dbId, as getMessage. */
    fun getMessageByDBId(dbId: Long) = getMessage(dbId)

    /** Removes the row of a message that is sent again as a new one. */
    fun delMsgByDbIdWithResend(dbId: Long) = delMsgByDbId(dbId, "resend")

    /**
     * Removes all of the chat's messages on this side.
     */
    fun delMsgByChat(chatId: Long, type: IMConversationType) {
        db.delete("im_message", "chatId = ? and type = ?", "$chatId", "${type.type}")
    }

    /**
     * A page (size) of the chat's pictures and videos next to time: with isAsc those after it,
     * oldest first, else those before it, newest first. Deleted ones are left out. lookHe is
     * IMConfig.LOOKHE as the caller passes it; the local pages do not depend on it.
     */
    fun getMessageMedia(chatId: Long, type: IMConversationType, time: Long, isAsc: Boolean, size: Int = 20, lookHe: Long? = null): List<IMBeanMessage> {
        val where = "chatId = ? and type = ? and contentType in (?, ?, ?) and delStatus != ? and createTime " + if (isAsc) "> ?" else "< ?"
        val order = if (isAsc) "createTime, id" else "createTime desc, id desc"
        return db.rawQuery("select * from im_message where $where order by $order limit ?",
            (listOf("$chatId", "${type.type}") + mediaTypes() + listOf("${IMConstant.MSG_DEL_STATUS_FALSE}", "$time", "$size")).toTypedArray()
        ).use { it.parseList(MessageRowParser()) }
    }

    /** The chat's pictures and videos of from <= createTime < to, oldest first; deleted ones are left out. */
    fun getMessageMediaForTime(chatId: Long, from: Long, to: Long): List<IMBeanMessage> {
        return db.rawQuery(
            "select * from im_message where chatId = ? and contentType in (?, ?, ?) and delStatus != ? and createTime >= ? and createTime < ? order by createTime, id",
            (listOf("$chatId") + mediaTypes() + listOf("${IMConstant.MSG_DEL_STATUS_FALSE}", "$from", "$to")).toTypedArray()
        ).use { it.parseList(MessageRowParser()) }
    }

    private fun mediaTypes() = listOf(IMElemType.Image, IMElemType.ImageNew, IMElemType.Video).map { "${it.type}" }
}
