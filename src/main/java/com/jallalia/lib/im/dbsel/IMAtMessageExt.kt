/*
 * Keeps an index of "at me" messages by their message database ids in AtMessageDBManager, and
 * joins it to full messages from IMManagerExt's message manager. Each suspend method runs its
 * database work inside mLaunch(MDefault) and awaits the result, so callers get plain values.
 * getAllAtMsg pages backwards by time. It drops entries whose message is missing or gets status 2
 * from getAtMsgStatus, and deletes their index rows.
 */
package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.db.mgr.AtMessageDBManager
import com.jallalia.lib.framework.extend.MDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.utlis.TimeUtils

class IMAtMessageExt {

    internal val atMsgDBManager = AtMessageDBManager()

    suspend fun addAtMsg(msg: IMBeanMessage, dbId: Long): Long = mLaunch(MDefault) {
        return@mLaunch atMsgDBManager.addAtMsg(msg, dbId)
    }.await()

    /**
     * Returns either a list of messages or a Long. When a non-empty page loses every row to
     * filtering, it returns the laterAddTime of the last index row as the next cursor. A startTime
     * of 0 means start from the current server time, and it first calls deleteAtMsgBeforeSevenDay.
     */
    suspend fun getAllAtMsg(startTime: Long = 0, limit: Int = 20): Any? = mLaunch(MDefault) {
        if (startTime == 0L) {
            atMsgDBManager.deleteAtMsgBeforeSevenDay()
        }
        val msgs = atMsgDBManager.getAllAtMsgLimit(if (startTime == 0L) TimeUtils.getServerMillis() else startTime, limit)
        val msgDbIds = msgs.map {
            it.msgDbId
        }
        val messageList = IMManagerExt.getInstance().messageManager.queryAtMessageByIds(msgDbIds).filter {
            getAtMsgStatus(it) != 2
        }.toList()

        val results = arrayListOf<IMBeanMessage>()
        // Walking msgDbIds keeps the index order rather than the order the message query returned.
        msgDbIds.forEach { msgDbId ->
            val message = messageList.firstOrNull {
                it.dbId == msgDbId
            }
            if (message != null) {
                results.add(message)
            } else {
                atMsgDBManager.deleteAtMsg(msgDbId)
            }
        }

        // An empty index page falls through and returns an empty list.
        if (results.isEmpty() && !msgs.isNullOrEmpty()) {
            //如果结果为空，则接着上一次分页继续查找
            return@mLaunch msgs.last().laterAddTime
        } else {
            return@mLaunch results
        }
    }.await()

    suspend fun getAllAt(): List<IMBeanMessage> = mLaunch(MDefault) {
        return@mLaunch IMManagerExt.getInstance().messageManager.queryUnreadAtMeMessage(atMsgDBManager.getAllAtMsg().map { it.msgDbId })
    }.await()

    suspend fun deleteAtMsgById(dbId: Long) = mLaunch(MDefault) {
        return@mLaunch atMsgDBManager.deleteAtMsg(dbId)
    }

    /**
     * Returns 1 for system messages. Returns 2 for messages with delStatus 2, or whose view timer
     * has run out; otherwise 0. For example, destroy 10 with lookTime 15000 ms ago gives 15
     * seconds, which is over 10, so the result is 2.
     */
    fun getAtMsgStatus(message: IMBeanMessage): Int {
        if (message.contentType == IMElemType.System) {
            return 1
        }
        if (message.delStatus == 2) {
            return 2
        } else if (message.destroy == 1 && message.lookTime > 0) {
            return 2
        } else {
            if (message.destroy > 0) {
                if (message.lookTime > 0) {
                    val endLookTime = TimeUtils.getServerMillis() - message.lookTime
                    val doubleDestroy = (endLookTime / 1000).toInt()
                    if (doubleDestroy > message.destroy) {
                        return 2
                    }
                }
            }
        }
        return 0
    }
}
