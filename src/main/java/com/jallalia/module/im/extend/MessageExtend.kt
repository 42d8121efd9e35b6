package com.jallalia.module.im.extend

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.TimeUtils

/**
 * A new message of this side with this message's body (its content type, text, child type), as a
 * forward sends it again: no row, no server id, not yet sent, read, not burnt.
 */
fun IMBeanMessage.getMessageSelf(): IMBeanMessage = IMBeanMessage(
    contactId = UserInfoUtils.getInstance().userId ?: 0L,
    msg = msg,
    extra = extra,
    isSelf = true,
    contentType = contentType,
    createTime = TimeUtils.getServerMillis(),
    msgChildType = msgChildType,
)
