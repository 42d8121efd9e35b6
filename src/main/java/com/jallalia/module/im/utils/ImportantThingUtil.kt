package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.db.mgr.ImportantDBManager
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.utlis.TimeUtils

/**
 * The starred (important) messages of the signed-in user, kept in the local database, and the
 * state a starred message is in.
 */
object ImportantThingUtil {

    private val dbManager = ImportantDBManager()

    /** Stars the stored message. */
    fun addImportantThing(message: IMBeanMessage) {
        dbManager.addImportant(message, TimeUtils.getServerMillis())
    }

    /** The starred messages' rows, newest starred first. */
    fun getImportantThings() = dbManager.getAllImportant()

    /**
     * 0 usable, 1 withdrawn (now a notice), 2 deleted, 4 burnt after reading (3, a hidden chat, is
     * not told here: hidden chats are not kept on this device).
     */
    fun getImportantMsgStatus(message: IMBeanMessage): Int = when {
        message.contentType == IMElemType.System -> 1
        message.delStatus == 2 -> 2
        message.destroy > 0 && message.lookTime > 0 &&
            (TimeUtils.getServerMillis() - message.lookTime) / 1000 > message.destroy -> 4
        else -> 0
    }

    fun removeImportantThing(message: IMBeanMessage) {
        dbManager.deleteImportant(message.dbId)
    }

    fun removeImportantThings(list: List<BeanImportant>) {
        list.forEach { bean -> bean.message.message?.let { removeImportantThing(it) } }
    }
}
