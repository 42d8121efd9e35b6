package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * A message kept in a list by its dbId (later-process and @-me lists); laterAddTime orders the list.
 */
class IMBeanLaterPro(
    var msgDbId: Long = 0,
    var serverId: Long = 0,
    var chatId: Long = 0,
    var type: IMConversationType = IMConversationType.NONE,
    var laterAddTime: Long = 0
)
