/*
 * Renders chat messages sent by other users and handles taps on the sender's avatar. convert first
 * resets the bubble and the send-status views, then runs the base class's shared binding. After
 * that it installs a long-press and a debounced tap on the avatar. In a group, the long-press
 * posts a mention event; the tap opens the contact info screen unless one of several checks stops
 * it.
 */
package com.jallalia.module.im.dapter

import android.view.View
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.offical.FileAccount
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.bubble.CusBubbleLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.base.BaseFromToItemViewDelegate
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatAitMemeber
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class MsgFromItemDelagate : BaseFromToItemViewDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_msg_from
    }


    override fun isForViewType(item: BaseMessage, position: Int): Boolean {

        // A self-sent message never matches this check, and neither do the five excluded content
        // types, so other delegates must claim those.
        return (item.contentType != IMElemType.System
                && item.contentType != IMElemType.FriendApply
                && !item.isSelf //自己发的消息不在这里显示
                && item.contentType != IMElemType.ENCRYPTION
                && item.contentType != IMElemType.LatestUnread
                && item.contentType != IMElemType.LOADING)
    }

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        val message = t.message


        //气泡气泡id设置问题
        //解决：重置气泡
        val bubbleId = t.bubbleId
        // The bubble may be absent, hence the safe call. Padding is cleared and the bubble id is
        // reapplied on every bind, so a recycled view does not keep the previous message's bubble.
        val bubble = holder.getView<CusBubbleLayout>(R.id.rl_msg)

        bubble?.let {
            it.setPadding(0, 0, 0, 0)
            it.setBubbleId(bubbleId, false)
        }

        // These resets come before the base binding, so anything the base class sets on the same
        // views takes precedence. The tag is null when message is null.
        holder.setVisible(R.id.iv_status, false)
        holder.setVisible(R.id.pb_send, false)
        holder.setTag(R.id.iv_status, message?.serverId)
        holder.setImageResource(R.id.iv_status, R.drawable.oval_red_white)
        super.convert(holder, t, position)


        // Returning true consumes the long press, so the normal click does not also fire when the
        // finger is released.
        holder.setOnLongClickListener(R.id.head) {
            if (t.message?.type == IMConversationType.Group) {
                EventBusUtils.post(ChatAitMemeber(position, t))
            }
            true
        }
        holder.getView<View>(R.id.head).setOnDebouncedClickListener {

            // The tap does nothing in four cases: the contact is filtered by OfficialManager, the
            // conversation is CustomerSev, checkGroupProtect returns true for a group, or the
            // friend's logOut reads as true. Note that these checks read t.message?.type, while
            // the values passed on below read t.type.
            if (!OfficialManager.isFilterPartOffical(t.message?.contactId, FileAccount.officalId)) {
                if (t.message?.type == IMConversationType.CustomerSev) {
                    return@setOnDebouncedClickListener
                } else if (t.message?.type == IMConversationType.Group) {
                    if (IMGroupManager.getInstance()
                                    .checkGroupProtect(t.message?.chatId, t.message?.contactId, holder.convertView.context)) {
                        return@setOnDebouncedClickListener
                    }
                }

                val friendInfo = t.friendInfo
                if (friendInfo?.logOut.toBoolean()) {
                    return@setOnDebouncedClickListener
                }
                // 单聊为 3，其余为 4
                val addType = if (t.type == IMConversationType.Single) 3 else 4

                // Groups take the remark string from the holder's context; every other type takes
                // it from the application context.
                var remake = ""
                if (t.type == IMConversationType.Group) {
                    remake = holder.convertView.context.getString(R.string.add_friend_way_group)
                } else {
                    remake = Utils.getContext().getString(R.string.im_add_chat)
                }

                // chatId is passed only for groups and stays null otherwise. groupId is one of two
                // fixed strings, chosen by whether the conversation is a group.
                var chatId: Long? = null
                if (t.type == IMConversationType.Group) {
                    chatId = t.message?.chatId
                }

                var groupId: String? = null
                if (t.type == IMConversationType.Group) {
                    groupId = "fri_group"
                } else {
                    groupId = "fri_search"
                }
                Mloger.e("-----------------icon==" + friendInfo?.usericon)
                // The non-null assertion throws if the holder's context is null. isGroupAdd is
                // true only when t.type is Group.
                NewContactInfoActivity.go(holder.convertView.context!!, addType,
                        t.sender,
                        friendInfo?.getFriendName(),
                        friendInfo?.usericon, remake, chatId, groupId,
                        true,
                        isGroupAdd = t.type == IMConversationType.Group,
                        source = "account")


            }
        }
    }


}
