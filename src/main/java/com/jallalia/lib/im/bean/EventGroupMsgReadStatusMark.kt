package com.jallalia.lib.im.bean

import com.jallalia.im.basic.enums.chat.IMConversationType

/**
 * The read counts of the chat's group messages changed (list: the counts fetched).
 */
class EventGroupMsgReadStatusMark(val chatId: Long, val type: IMConversationType, val list: List<BeanGroupMsgReadCount>)
