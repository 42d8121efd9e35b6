/*
 * Keeps the starred messages in im_important. Each row links a message's im_message row id (msgId)
 * to its server id, chat, conversation type and the time it was starred. Starring again replaces
 * the old row, listing shows the most recently starred first, and unstarring deletes by msgId.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

/**
 * 重要消息（星标）：im_important，msgId 指向 im_message 的行，按星标的时间排序
 */
class ImportantDBManager : BaseDBManager() {

    fun addImportant(msg: IMBeanMessage, time: Long): Long {
        // Deleting first keeps at most one row per message, and a re-star moves it to the new
        // time.
        deleteImportant(msg.dbId)
        return db.insert(
            "im_important",
            "msgId" to msg.dbId,
            "serverId" to msg.serverId,
            "chatId" to msg.chatId,
            "type" to msg.type.type,
            "laterAddTime" to time
        )
    }

    /** Newest starred first. */
    fun getAllImportant(): List<IMBeanLaterPro> =
        db.select("im_important").orderBy("laterAddTime", SqlOrderDirection.DESC).orderBy("id", SqlOrderDirection.DESC)
            .parseList(LaterProRowParser())

    /**
     * Returns how many rows were removed; 0 when the message was not starred.
     */
    fun deleteImportant(msgDbId: Long): Int = db.delete("im_important", "msgId = ?", "$msgDbId")
}
