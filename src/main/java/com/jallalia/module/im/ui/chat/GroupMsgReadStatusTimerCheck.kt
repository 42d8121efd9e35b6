/*
 * One timer tick: refreshes group read counts for the open conversation, or stops the timer of a
 * conversation no longer shown.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.ui.chat.utils.AppGroupUnreadManager

suspend fun ChatActivity.groupMsgReadStatusTimerCheck(conversationId: Long) {
    if (conversationId != identify!!) {
        // 当前会话已切换，停止旧会话的定时更新
        AppGroupUnreadManager.stopPeriodicUpdate(conversationId)
        return
    }
    presenter.updateGroupMsgReadCounts(
        identify!!,
        type!!,
        mChatDataController!!.newData,
        true
    )
}
