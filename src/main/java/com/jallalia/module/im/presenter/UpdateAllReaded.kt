/*
 * Clears a conversation's unread count in local storage, marks the presenter as having done so,
 * then posts an event so listeners refresh the unread chat count.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils

/**
 * 更新所有未读消息为已读
 */
internal fun ChatPresenter.updateAllReaded(id: Long, type: IMConversationType) {
    IMManagerExt.getInstance().clearUnReadNum(id, type)
    mHasUpdateAllUnread = true
    EventBusUtils.post(EventGetChatNum())
}
