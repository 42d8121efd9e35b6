/*
 * Keeps saved phrases in the im_often table. addOften stores a phrase with the current time,
 * getOftenList returns the phrases newest first, and delOftenById removes one by its id.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanOften
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.OftenRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList

/**
 * 功能描述: 常用语
 *
 */
class OftenDBManager:BaseDBManager() {


    /**
     * 获取常用语列表
     */
    fun getOftenList():List<IMBeanOften>{
        // Sorting on createtime, which addOften sets, puts the most recently added phrase first.
        return getDB().select("im_often").orderBy("createtime", SqlOrderDirection.DESC).exec { parseList(OftenRowParser()) }
    }

    /**
     * 删除
     */
    fun delOftenById(dbId:Long){
        getDB().delete("im_often","id = $dbId")
    }

    /**
     *创建数据
     */
    fun addOften(often:String):Long{
        // Returns whatever insert returns for the new row.
        return  getDB().insert("im_often",
            "remark" to often,
            "createtime" to System.currentTimeMillis())

    }


}
