package com.jallalia.lib.im.utils

import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType

/**
 * The bodies of system messages.
 */
object SystemMsgUtils {

    /** msg (plain text or a bean's JSON) wrapped with its type, as SystemMessage reads it back. */
    fun getMsg(msg: String, type: IMSystemType): String = JsonUtils.getJsonStr(SystemMsg.systemInfo(type, msg))
}
