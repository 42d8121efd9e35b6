/*
 * Stores the greeting texts that come with friend requests in im_greet_msg, one row per greeting,
 * tied to the request's row by dbId. Greetings are added one at a time, read back per request with
 * the highest row id first, and cleared all at once.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.lib.db.core.select
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.RowParser

import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.mgr.base.BaseDBManager

/**
 * 好友申请的打招呼消息：im_greet_msg，dbId 指向 im_friend_apply 的行
 */
class GreetMsgDBManager : BaseDBManager() {

    fun createGreetMsg(greet: IMBeanGreetMsg): Long {
        return db.insert(
            "im_greet_msg",
            "dbId" to greet.dbId,
            "contactId" to greet.contactId,
            "sendContent" to greet.sendContent,
            "bubble_id" to greet.bubbleId
        )
    }

    /**
     * The greetings sent with the friend request of row dbId, the latest first.
     */
    fun getLatelyGreetMsg(dbId: Long): List<IMBeanGreetMsg> {
        return db.select("im_greet_msg", "dbId", "contactId", "sendContent", "bubble_id")
            .whereArgs("dbId = $dbId")
            .orderBy("id", SqlOrderDirection.DESC)
            .parseList(object : RowParser<IMBeanGreetMsg> {
                // The columns arrive in the order of the select's column list: dbId, contactId,
                // sendContent, bubble_id. A null sendContent reads as an empty string.
                override fun parseRow(columns: Array<Any?>) =
                    IMBeanGreetMsg((columns[0] as Long), (columns[1] as Long), columns[2] as String? ?: "", (columns[3] as Long).toInt())
            })
    }

    /** Deletes every stored greeting. */
    fun deleteAllGreet() {
        // Clears the greetings of every request; im_friend_apply rows stay.
        getDB().delete("im_greet_msg", null, null)
    }
}
