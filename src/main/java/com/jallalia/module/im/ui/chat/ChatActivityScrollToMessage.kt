/*
 * Jumps to a message: with no timestamp it scrolls to the loaded message by id, otherwise it asks
 * the presenter to search for it using IMConfig.LOOKHE.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.im.IMConfig

internal class ChatActivityScrollToMessage(
    private val activity: ChatActivity,
) : (Long, Long?) -> Unit {

    override fun invoke(messageId: Long, timestamp: Long?) {
        if (timestamp == null) {
            // 定位到指定的信息
            activity.renderScrollById(messageId)
        } else {
            activity.presenter.getSearchMessageById(
                messageId,
                timestamp,
                IMConfig.LOOKHE
            )
        }
    }
}
