/*
 * Stores "later process" records in the im_later_process table, keyed by a message's msgId, and
 * lets callers add them, list them newest first, test for one and remove them. Each method calls
 * getDB() afresh and shares no state.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanLaterPro
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.LaterProRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * 功能描述: 稍后处理
 *
 */
abstract class LaterProcessDBManager :BaseDBManager() {



    /**
     *创建数据
     */
    fun createLaterProcess(bean:IMBeanLaterPro){
        // laterAddTime is set here from the clock rather than taken from the bean, so
        // getAllLaterPro sorts by when each item was added.
        getDB().insert("im_later_process",
            "msgId" to bean.msgDbId,
            "serverId" to bean.serverId,
            "chatId" to bean.chatId,
            "type" to bean.type.type,
            "laterAddTime" to System.currentTimeMillis())
    }

    /**
     * 获取所有稍后处理
     */
    fun getAllLaterPro():List<IMBeanLaterPro>{
        return getDB().select("im_later_process").orderBy("laterAddTime", SqlOrderDirection.DESC).exec { parseList(LaterProRowParser()) }
    }


    /**
     * 判断数据是否存才
     */
    fun isExist(msgDbId:Long):Boolean{
        // The id goes straight into the where text, and any row returned makes the result true.
        return getDB().select("im_later_process").whereArgs("msgId = $msgDbId").exec { parseOpt(LaterProRowParser()) } != null
    }


    /**
     * 删除
     */
    fun deleteLaterProcess(msgDbId:Long){
        getDB().delete("im_later_process","msgId = $msgDbId")
    }
    /**
     * 删除
     */
    fun deleteLaterProcessAll(){
        // Passes no condition, unlike deleteLaterProcess.
        getDB().delete("im_later_process")
    }

}
