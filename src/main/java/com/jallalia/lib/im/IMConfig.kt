package com.jallalia.lib.im

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * The conversation open on screen, if any: its chat id and type. LOOKHE is set while a chat is only
 * looked at (read-only), null otherwise.
 */
object IMConfig {
    var CHATID: Long? = null
    var TYPE: IMConversationType? = null
    var LOOKHE: Long? = null
}
