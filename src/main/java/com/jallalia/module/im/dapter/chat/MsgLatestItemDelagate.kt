/*
 * Supplies the layout for the latest-unread marker row, used only for LatestUnread messages; all
 * binding is left to BaseChatItemViewDelegate.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

class MsgLatestItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_latest
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.LatestUnread
    }
}
