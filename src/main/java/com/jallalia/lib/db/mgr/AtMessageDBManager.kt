/*
 * Keeps the list of messages that mention the user in im_at_message. Each row links a message's
 * im_message row id (msgId) to its server id, chat, conversation type and creation time. Rows are
 * added one by one with no duplicate check, listed newest first either whole or by page, and
 * deleted by message row id or by age.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser
import com.jallalia.utlis.TimeUtils
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

/**
 * @我的消息：im_at_message，按消息的 createTime（laterAddTime）排序
 */
class AtMessageDBManager : BaseDBManager() {

    /**
     * dbId is stored as msgId and deleteAtMsg matches on that same value, so pass the im_message
     * row id here, not serverId.
     */
    fun addAtMsg(msg: IMBeanMessage, dbId: Long): Long {
        return db.insert(
            "im_at_message",
            "msgId" to dbId,
            "serverId" to msg.serverId,
            "chatId" to msg.chatId,
            "type" to msg.type.type,
            "laterAddTime" to msg.createTime
        )
    }

    // Rows whose message is 7 days or more older than the server time go.
    fun deleteAtMsgBeforeSevenDay(): Int {
        return db.delete("im_at_message", "laterAddTime <= ?", "${TimeUtils.getServerMillis() - SEVEN_DAYS}")
    }

    /**
     * Up to limit rows older than time, newest first.
     */
    fun getAllAtMsgLimit(time: Long, limit: Int): List<IMBeanLaterPro> {
        // The next page starts strictly below time, so pass the oldest laterAddTime already shown.
        return db.rawQuery(
            "select * from im_at_message where laterAddTime < ? order by laterAddTime desc limit ?",
            arrayOf("$time", "$limit")
        ).use { it.parseList(LaterProRowParser()) }
    }

    fun getAllAtMsg(): List<IMBeanLaterPro> {
        return db.select("im_at_message").orderBy("laterAddTime", SqlOrderDirection.DESC).parseList(LaterProRowParser())
    }

    fun deleteAtMsg(msgDbId: Long): Int {
        // Removes every row of that message, including repeated adds of it.
        return db.delete("im_at_message", "msgId = ?", "$msgDbId")
    }

    companion object {
        /**
         * 7 × 86,400,000 = 604,800,000 ms. At a server time of 1,000,000,000, rows with
         * laterAddTime up to 395,200,000 are deleted.
         */
        private const val SEVEN_DAYS = 7 * 86400000L
    }
}
