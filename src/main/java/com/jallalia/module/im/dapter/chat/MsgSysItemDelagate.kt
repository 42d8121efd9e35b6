/*
 * Renders System and FriendApply messages, whether sent by the user or not, since
 * MsgToItemDelagate excludes both types. It runs the base binding first, then lets the message
 * fill the row through show.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

class MsgSysItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_sys
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        val rl = holder.getView<CusRelativeLayout>(R.id.rl_msg)

        // Messages in the system notification account's chat get no long-press dialog; every other
        // System or FriendApply message gets one on rl_msg.
        if (t.chatId != SystemNotificationAccount.officalId)
            showLongPressDialog(rl, t)

        t.show(holder)
    }

    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.System || item.contentType == IMElemType.FriendApply
    }
}
