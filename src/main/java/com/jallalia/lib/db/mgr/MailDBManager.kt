package com.jallalia.lib.db.mgr

import android.text.TextUtils
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.MailRowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

class MailDBManager:BaseDBManager(){
    /**
     * 获取最新一封邮件
     */
    fun getMailLast():BeanDBMail?{
        // limit(1) keeps parseOpt to a single row. Returns null when the table is empty or
        // getNewDB() gives null.
        return getNewDB()?.select("mail")?.orderBy("send_time",SqlOrderDirection.DESC)?.limit(1)?.exec { parseOpt(MailRowParser()) }
    }


    /**
     * 获取所有邮件
     */
    fun getAllMails():List<BeanDBMail>{
        // Returns an empty list when getNewDB() gives null.
        return getNewDB()?.select("mail")?.orderBy("send_time",SqlOrderDirection.DESC)?.exec { parseList(MailRowParser()) } ?: emptyList()
    }



    /**
     * 删除不在列表中的邮件
     */
    fun deleteNoInclude(list:List<Long>){
        // An empty list yields "not in ()", which SQLite treats as true for every row, so every
        // mail is deleted.
        getNewDB()?.delete("mail","id not in (${TextUtils.join(",",list)})")
    }
    /**
     * 创建或更新邮件列表
     */
    fun createMailList(datas:List<BeanDBMail>){
        // All inserts and updates commit together. Any exception skips setTransactionSuccessful,
        // so endTransaction rolls the whole batch back.
        try {
            getNewDB()?.beginTransaction()
            for (bean in datas) {
                // Rows are matched on id: existing ones are updated and new ones inserted.
                if (getMailById(bean.id) == null){
                    createMail(bean)
                }else{
                    updataMail(bean)
                }
            }
            getNewDB()?.setTransactionSuccessful()
        }catch (e:Exception){
        }finally {
            getNewDB()?.endTransaction()
        }
    }



    /**
     * 根据id 获取
     */
    fun getMailById(id:Long):BeanDBMail?{
        return getNewDB()?.select("mail")?.whereArgs("id = $id")?.exec { parseOpt(MailRowParser()) }
    }
    /**
     * 更新内容
     */
    fun updataMail(bean:BeanDBMail){
        getNewDB()?.update("mail",
            "title" to bean.title,
            "content" to bean.content,
            "status" to bean.status,
            "send_time" to bean.send_time,
            "create_time" to bean.create_time,
            "read_status" to bean.readStatus)?.whereArgs("id = ${bean.id}")?.exec()

    }
    /**
     * 创建数据
     */
    fun createMail(bean:BeanDBMail){
        getNewDB()?.insert("mail",
            "id" to bean.id,
            "title" to bean.title,
            "content" to bean.content,
            "status" to bean.status,
            "send_time" to bean.send_time,
            "create_time" to bean.create_time,
            "read_status" to bean.readStatus)
    }


    /**
     * 标记为已读
     */
    fun signReaded(id:Long){
        getNewDB()?.update("mail",
            "read_status" to 1)?.whereArgs("id = $id")?.exec()
    }

    /**
     * 标记为已读
     */
    fun signAllReaded(){
        // Only rows not already marked read are touched.
        getNewDB()?.update("mail",
            "read_status" to 1)?.whereArgs("read_status !=1")?.exec()
    }

    /**
     * 获取未读消息数量
     */
    fun getUnreadMailCount():Int{
        // Counts by loading every unread row.
        var result = getNewDB()?.select("mail")?.whereArgs("read_status !=1")?.exec { parseList(MailRowParser()) }
        return result?.size?:0
    }

}
