package com.jallalia.module.im.bean

import com.jallalia.module.im.model.BaseMessage

/**
 * A row of the @-me or starred list: the message as its model draws it, whether it is checked in
 * the starred list's selection mode, and its status (ImportantThingUtil.getImportantMsgStatus, 0 usable).
 */
class BeanImportant(var message: BaseMessage) {
    var isSelect: Boolean = false
    var status: Int = 0
}
