/*
 * Renders the encryption notice row in a chat. For a single chat that OfficialManager does not
 * filter out, it hides the avatar, operation and group-tip areas. When hosted by ChatActivity, it
 * also sets the two "open" buttons' text and enabled state from that activity's burn-after-reading
 * and screen-notice flags. Both buttons open FriendInfoActivity for the chat, and the iv_a image
 * opens NewContactInfoActivity for the sender. Every other conversation only gets the three areas
 * hidden, with no listeners attached.
 */
package com.jallalia.module.im.dapter.chat

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseChatItemViewDelegate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.friends.FriendInfoActivity
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.Utils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MsgEncryItemDelagate : BaseChatItemViewDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_encry
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        val mContext = holder.convertView.context
        val rlAvatar = holder.getView<RelativeLayout>(R.id.rl_avatar)
        val ivA = holder.getView<QMUIRadiusImageView>(R.id.iv_a)
        val ivB = holder.getView<QMUIRadiusImageView>(R.id.iv_b)
        val llOperation = holder.getView<LinearLayout>(R.id.ll_operation)
        val llGroupTips = holder.getView<LinearLayout>(R.id.ll_group_tips)
        val llTimerClear = holder.getView<LinearLayout>(R.id.ll_timer_clear)
        val tvOpenClear = holder.getView<TextView>(R.id.tv_open_clear)
        val tvOpenScreenshot = holder.getView<TextView>(R.id.tv_open_screenshot)

        // The timer-clear row depends only on the build channel: it is hidden for the Huawei
        // channel and shown otherwise, whatever the conversation type.
        llTimerClear.visibility = if (AppUtils.isHuaweiChannel()) View.GONE else View.VISIBLE
        // Only single chats that OfficialManager does not filter get the buttons and click
        // handlers; group chats and filtered chats fall to the else branch.
        if (t.type == IMConversationType.Single && !OfficialManager.isFilterPartOffical(t.chatId)) {
            llOperation.gone()
            llGroupTips.gone()
            rlAvatar.gone()

            // friendInfo may be null, and the avatar click below passes its name and avatar
            // through null-safe calls.
            val friendInfo = t.friendInfo
            // Text and enabled state are set only when the view's context is ChatActivity; in any
            // other host the buttons keep whatever text they already hold.
            if (mContext is ChatActivity) {
                val chatActivity = mContext
                tvOpenClear.text =
                    StringUtils.getString(if (!chatActivity.mShowBurnAfterReading) R.string.im_go_open else R.string.im_opened)
                tvOpenScreenshot.text =
                    StringUtils.getString(if (!chatActivity.mShowScreenNotice) R.string.im_go_open else R.string.im_opened)

                // A button is disabled once its feature is already on, so only the "go open" state
                // accepts taps.
                tvOpenClear.setEnabled(!chatActivity.mShowBurnAfterReading)
                tvOpenScreenshot.setEnabled(!chatActivity.mShowScreenNotice)
            }

            // Both buttons open FriendInfoActivity for the same chatId; they differ only in which
            // of the two boolean arguments is true.
            tvOpenClear.setOnClickListener {
                FriendInfoActivity.go(
                    mContext,
                    t.chatId,
                    true,
                    false
                )
            }
            tvOpenScreenshot.setOnClickListener {
                FriendInfoActivity.go(
                    mContext,
                    t.chatId,
                    false,
                    true
                )
            }

            ivA.setOnClickListener { view ->
                if (DebouncingUtils.isValid(view)) {

                    NewContactInfoActivity.go(
                        view.context,
                        3,
                        t.sender,
                        friendInfo?.getFriendName(),
                        friendInfo?.avatar,
                        Utils.getContext()
                            .getString(R.string.im_add_chat),
                        null,
                        "fri_search",
                        _isAdd = true,
                        _operateMsg = null,
                        _isOperate = false,
                        _areaCode = null,
                        "account"
                    )
                }
            }
        } else {
            // Non-single or filtered chats show only the notice body and get no listeners.
            rlAvatar.gone()
            llOperation.gone()
            llGroupTips.gone()
        }
    }

    /**
     * MsgToItemDelagate excludes ENCRYPTION, so encryption notices come here even when sent by the
     * current user.
     */
    override fun isForViewType(item: BaseMessage, position: Int): Boolean {
        return item.contentType == IMElemType.ENCRYPTION
    }
}
