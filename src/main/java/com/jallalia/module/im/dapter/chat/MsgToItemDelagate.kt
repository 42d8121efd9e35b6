/*
 * Renders messages sent by the current user. Before the base binding, it resets the bubble's
 * padding and style and hides the long-text area. Afterwards, it tells the bubble whether to use
 * its alternate color treatment for card-like content types.
 */
package com.jallalia.module.im.dapter.chat

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.bubble.CusBubbleLayout
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseFromToItemViewDelegate
import com.jallalia.module.im.model.BaseMessage

class MsgToItemDelagate : BaseFromToItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_to
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        // Padding and bubble id are set on every bind, so values left by a previously bound
        // message in a recycled holder do not carry over.
        holder.getView<CusBubbleLayout>(R.id.rl_msg)?.setPadding(0, 0, 0, 0)
        holder.getView<CusBubbleLayout>(R.id.rl_msg)?.setBubbleId(t.bubbleId)
        // The long-text area starts hidden on each bind, before the base binding runs.
        holder.setVisible(R.id.rl_long_text, false)
        super.convert(holder, t, position)

        // The flag is true for red packets, cards, transfers, shares, files, merged messages,
        // group invites, locations and any timer-clear message. For anything else, such as plain
        // text, it is false.
        holder.getView<CusRelativeLayout>(R.id.rl_msg)
            .setUserOtherByColor(
                t.contentType == IMElemType.YunRed
                        ||
                        t.contentType == IMElemType.CoinsRed
                        ||
                        t.contentType == IMElemType.JxWalletRed
                        ||
                        t.contentType == IMElemType.ALI_PAY_RED
                        || t.contentType == IMElemType.CoinsRedNew
                        ||
                        t.contentType == IMElemType.Card
                        ||
                        t.contentType == IMElemType.Transfer
                        ||
                        t.contentType == IMElemType.TransferNew
                        ||
                        t.contentType == IMElemType.JxWalletTransfer
                        ||
                        t.contentType == IMElemType.Share
                        ||
                        t.contentType == IMElemType.File
                        ||
                        t.contentType == IMElemType.Merge
                        ||
                        t.contentType == IMElemType.GroupInvite
                        ||
                        t.contentType == IMElemType.Location
                        ||
                        t.isTimerClear
            )
    }

    /**
     * Matches any message sent by the user except System, FriendApply and ENCRYPTION, which
     * MsgSysItemDelagate and MsgEncryItemDelagate handle instead.
     */
    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType != IMElemType.System
                && item.isSelf
                && item.contentType != IMElemType.FriendApply
                && item.contentType != IMElemType.ENCRYPTION
    }
}
