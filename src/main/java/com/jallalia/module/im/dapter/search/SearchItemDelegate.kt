/*
 * Binds one search-result row for three kinds of item: a matched contact, a conversation with one
 * or more matched messages, and a single matched message. Each of these uses one shared layout
 * with avatar, name, summary line and time. convert first resets the views a recycled holder may
 * still show and tags the row with the item it now shows. It then fills in the name, avatar and
 * highlighted text for that kind and sets a click handler that opens the chat or a detail screen.
 * Group names and group member details can arrive later, so those paths check the tag before
 * touching the row.
 */
package com.jallalia.module.im.dapter.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.showTextWithKeyWord
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.friendName
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.SearchConversationDetailActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.SearchUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.sp

/**
 * keyWord is taken from SearchUtils.mKeyWord when the delegate is built. convert refills it from
 * there only while it is empty, so once it is non-empty it stays fixed even if the global search
 * text changes.
 */
open class SearchItemDelegate(val context: Context, var keyWord: String = SearchUtils.mKeyWord) : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId() = R.layout.item_search_result

    /**
     * Only types 4, 5 and 7 are accepted, which are the same three that convert handles; a null
     * item gives false.
     */
    override fun isForViewType(item: IMultiItem?, position: Int) = item?.itemType == 4
            || item?.itemType == 5
            || item?.itemType == 7


    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // 搜索关键字
        if (keyWord.isEmpty()) {
            keyWord = SearchUtils.mKeyWord
        }
        // 头像
        val head = holder.getView<ImageView>(R.id.iv_head)
        // 最近消息内容
        val message = holder.getView<QDQQFaceView>(R.id.ktv_info)
        // 名称
        val name = holder.getView<QDQQFaceView>(R.id.ktv_name)

        val tvSuper = holder.getView<TextView>(R.id.tv_super)
        // 最近消息时间
        val tvTime = holder.getView<TextView>(R.id.tv_time)

        // Holders are reused, so the time and the super icon are hidden on every bind and only the
        // branches that need them show them again; without this, a contact row could keep the time
        // from an earlier message row.
        message.isEnabled = false
        tvTime.visibility = View.GONE
        tvSuper?.gone()
        // Marks the item this holder currently shows, for late asynchronous results.
        holder.itemView.setTag(R.id.ktv_name, t)

        when (t.itemType) {
            4 -> {
                // Type 4 items must be Item wrappers around a ContactEntity; any other data makes
                // this cast throw.
                val data = (t as Item<*>).data as ContactEntity
                message.visibility = View.GONE
                Mloger.d("${data.friendName}, ${data.remark}, $keyWord")
                val showName = data.friendName
                // maxWidth is the screen width minus 92 sp and the view's side padding: for
                // example, on a 1080 px screen where 92 sp is 276 px and padding is 0, the limit
                // is 804 px.
                name.showTextWithKeyWord(showName, keyWord, maxWidth(name))
                //如果昵称包含关键字 还需显示昵称
                if (!showName.contains(keyWord, true) && keyWord.isNotEmpty()) {
                    var nickname = ""
                    if (data.nickName.contains(keyWord, true)) {
                        nickname = context.getString(R.string.im_nickname, data.nickName)
                    }
                    if (nickname.isNotEmpty()) {
                        message.showTextWithKeyWord(nickname, keyWord, maxWidth(message), true)
                        message.visibility = View.VISIBLE
                    }
                }
                ImageLoader.loadAvatar(data.icon, head)
                holder.itemView.setOnClickListener {
                    Mloger.d("----------${data.friendId}")
                    // The official customer-service account opens the customer-service chat
                    // instead of a normal single chat.
                    if (data.friendId == KefuAccount.officalId) {
                        CustomerServiceChatActivity.go(context)
                    } else {
                        ChatActivity.go(context, data.friendId, IMConversationType.Single)
                    }
                }
            }
            5 -> {
                val data = (t as Item<*>).data as IMBeanMessage
                message.visibility = View.VISIBLE
                // One hit shows that message's highlighted summary; several hits show only a count
                // line with no highlight, for example the related-records string filled with "3".
                if (data.msgCount == 1) {
                    val messageText = MessageFactory.getMessage(data)?.summaryFull.toString()
                    message.showTextWithKeyWord(messageText, keyWord, maxWidth(message))
                } else {
                    val info = context.getString(R.string.im_releated_records, data.msgCount.toString())
                    message.showTextWithKeyWord(info)
                }
                if (data.type == IMConversationType.Single ||
                        data.type == IMConversationType.CustomerSev) {
                    // Single and customer-service chats read the cached contact at once and prefer
                    // the remark over the nickname. When no contact is cached, the name and avatar
                    // are cleared so the row does not show the person it was last bound to.
                    val friend = IMFriendsManager.getInstance().getContactInfo(data.chatId)
                    if (friend != null) {
                        val nickname = if (friend.remark.isNotEmpty()) friend.remark else friend.nickname
                        name.showTextWithKeyWord(nickname)
                        ImageLoader.loadAvatar(friend.avatar, head)
                    } else {
                        name.showTextWithKeyWord("")
                        head.setImageDrawable(null)
                    }
                } else {
                    if (data.type == IMConversationType.Group) {
                        // Group info comes back through a callback. The result is moved to the
                        // main thread and compared by identity with the row's tag, and it is
                        // dropped if the row has since been bound to another item.
                        IMGroupManager.getInstance().getGroupInfoById(data.chatId, object : IMDataCallBack<IMBeanGroup> {
                            override fun onSuccess(obj: IMBeanGroup) {
                                mLaunch(mMain) {
                                    if (holder.itemView.getTag(R.id.ktv_name) !== t) return@mLaunch
                                    Mloger.d("== ${obj.groupName} ${obj.groupname}")
                                    name.showTextWithKeyWord(obj.groupName)
                                    // The super label is only made visible for super groups;
                                    // otherwise it stays hidden by the reset above.
                                    ChatInfoUtils.showSuperIcon(tvSuper, obj.isSuper)
                                    if (obj.isSuper) {
                                        tvSuper.visible()
                                    }
                                }
                            }
                        })
                        ChatInfoUtils.loadGroupIcon(head, data.chatId)
                    }
                }
                holder.itemView.setOnClickListener {
                    // A single hit jumps to that exact message. The customer-service chat gets
                    // dbId and createTime, and other chats get the chat id, type and createTime as
                    // extras.
                    if (data.msgCount == 1) {
                        Mloger.d("----------------搜索跳转-------$data")
                        if (data.type == IMConversationType.CustomerSev) {
                            CustomerServiceChatActivity.go(holder.itemView.context, data.dbId, data.createTime);
                        } else {
                            val intent1 = Intent(context, ChatActivity::class.java)
                            intent1.setExtraId(data.chatId)
                            intent1.setExtraType(data.type)
                            intent1.setExtraValue(data.createTime)
                            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            KeyBoardUtils.hideSoftInput(context as Activity)
                            context.startActivity(intent1)
                        }
                    } else {
                        // Several hits open the detail screen for this conversation with the
                        // current keyword, so the list there can highlight the same text.
                        SearchConversationDetailActivity.go(context, data, keyWord)
                    }
                }
            }
            7 -> {
                val data = (t as Item<*>).data as IMBeanMessage
                val chatId = data.chatId
                val dbId = data.dbId
                val createTime = data.createTime
                val type = data.type
                // Type 7 is one message. The sender details are cached on the message object built
                // by MessageFactory, and group chats may not have them yet.
                val messageBase = MessageFactory.getMessage(data)
                val friendInfo = messageBase.friendInfo
                if (type == IMConversationType.Group) {
                    if (friendInfo != null) {
                        ImageLoader.loadAvatar(friendInfo.avatar, head)
                        name.showTextWithKeyWord(friendInfo.friendName)
                    } else {
                        // 群成员信息未缓存时异步查询群备注
                        mLaunch(mMain) {
                            // The fetched member is stored on messageBase before the tag check, so
                            // the cache is filled even if the row has been reused, and a later
                            // bind of this message takes the branch that needs no fetch.
                            val friend = IMGroupManager.getInstance().getGroupMemberRemark2(chatId, data.contactId).await()
                            messageBase?.friendInfo = friend
                            if (holder.itemView.getTag(R.id.ktv_name) !== t) return@mLaunch
                            ImageLoader.loadAvatar(friend?.avatar, head)
                            name.showTextWithKeyWord(friend?.friendName ?: "")
                        }
                    }
                } else {
                    // Outside groups a missing sender still binds: the avatar gets null and the
                    // name becomes empty.
                    ImageLoader.loadAvatar(friendInfo?.avatar, head)
                    name.showTextWithKeyWord(friendInfo?.friendName ?: "")
                }
                // 最近消息时间
                tvTime.text = TimeUtils.getNewChatTime(createTime!!, true)
                tvTime.visibility = View.VISIBLE
                // The summary is highlighted within the same width limit as the other text lines.
                message.showTextWithKeyWord(messageBase.summaryFull.toString(), keyWord, maxWidth(message))
                message.visibility = View.VISIBLE
                holder.itemView.setOnClickListener {
                    Mloger.d("-----------${type}")
                    // This works like the single-hit case of type 5: customer service opens by
                    // dbId and time, and other chats open ChatActivity at createTime, here without
                    // hiding the soft keyboard.
                    if (type == IMConversationType.CustomerSev) { // 客服
                        CustomerServiceChatActivity.go(holder.itemView.context, dbId, createTime)
                    } else {
                        val intent = Intent(context, ChatActivity::class.java)
                        intent.setExtraId(chatId)
                        intent.setExtraType(type)
                        intent.setExtraValue(createTime)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    }
                }
            }
            else -> {
                // Only reached if isForViewType and this when stop matching; the row then keeps
                // the reset state and gets no new click handler.
                Mloger.d("不支持的type：${t.itemType}")
            }
        }
    }


    /**
     * 联系人名称、聊记内容、群名科显示的最大宽度
     */
    fun maxWidth(view: View) =
            view.resources.displayMetrics.widthPixels - context.sp(92F) - view.paddingLeft - view.paddingRight

}
