package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.ConversationRowParser
import com.jallalia.lib.db.parser.MessageRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * 会话：im_conversation，一个 chatId 和会话类型一行
 */
class ConversationDBManager : BaseDBManager() {

    fun getConversationByChatId(chatId: Long, type: IMConversationType): IMBeanConversation? {
        return db.rawQuery("select * from im_conversation where chatId = ? and type = ?", arrayOf("$chatId", "${type.type}"))
            .use { it.parseOpt(ConversationRowParser()) }
    }

    /**
     * Points the conversation at its newest stored message (0 when it has none), creating the
     * conversation if it is missing; its token is kept.
     */
    fun saveConversationLastMsg(chatId: Long, type: IMConversationType) {
        val last = db.rawQuery(
            "select * from im_message where chatId = ? and type = ? order by createTime desc, id desc limit 1",
            arrayOf("$chatId", "${type.type}")
        ).use { it.parseOpt(MessageRowParser()) }
        if (getConversationByChatId(chatId, type) == null) {
            db.insert("im_conversation", "chatId" to chatId, "type" to type.type,
                "lastDbId" to (last?.dbId ?: 0L), "lastTime" to (last?.createTime ?: 0L))
        } else {
            db.update("im_conversation", "lastDbId" to (last?.dbId ?: 0L), "lastTime" to (last?.createTime ?: 0L))
                .whereArgs("chatId = ? and type = ?", "$chatId", "${type.type}").exec()
        }
    }

    /** Creates the conversation if it is missing. */
    fun saveConversion(chatId: Long, type: IMConversationType) {
        if (getConversationByChatId(chatId, type) == null) saveConversationLastMsg(chatId, type)
    }

    /**
     * The conversations with the secret friends (private_conversation), newest first, each with the
     * friend's notice setting and its count of unread messages.
     */
    fun getPrivateConversation(): List<IMBeanConversation> =
        db.rawQuery(
            """select c.*, f.notice, (select count(*) from im_message m where m.chatId = c.chatId and m.type = c.type
                and m.isSelf = 0 and m.readStatus != ?) from im_conversation c join im_friend f on f.id = c.chatId
                where c.type = ? and f.private_conversation = 1 and f.relation = 1 order by c.lastTime desc""",
            arrayOf("${com.jallalia.im.basic.constants.IMConstant.MSG_READ_STATUS_HAVE}", "${IMConversationType.Single.type}")
        ).use { it.parseList(ConversationRowParser()) }

    /** Every stored conversation. */
    fun getConversationListByAll(): List<IMBeanConversation> =
        db.rawQuery("select * from im_conversation", null).use { it.parseList(ConversationRowParser()) }

    /** Deletes every conversation. */
    fun delConversationByAll() {
        db.delete("im_conversation", null, null)
    }

    /** The conversations are read from the table each time: this manager keeps no copy to drop. */
    fun clearCache() {
    }
}
