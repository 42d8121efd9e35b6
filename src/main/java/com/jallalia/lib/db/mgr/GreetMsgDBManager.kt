package com.jallalia.lib.db.mgr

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
}
