package com.jallalia.lib.im

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * The conversation open on screen, if any: its chat id and type.
 */
object IMConfig {
    var CHATID: Long? = null
    var TYPE: IMConversationType? = null
}
