/*
 * Lists recent conversations as forwarding targets. initEventAndData fills conversations from the
 * conversation manager. initUI's adapter draws each row as a group or a contact. A tap passes the
 * picked conversation to ForwardingUtils.send and finishes. onDestroy cancels the recorded forward
 * when the screen closes without a pick.
 */
package com.jallalia.module.im.ui.forward

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.module.im.utils.ForwardingUtils

/**
 * The pick of the chat to forward to: the recent conversations, newest first; a tap sends the
 * recorded messages there (ForwardingUtils) and closes.
 */
class SelectSendRecentActivity : BaseActivity() {

    private val conversations = mutableListOf<IMBeanConversation>()
    /**
     * Set before sending, so onDestroy leaves the forward alone once a chat was picked.
     */
    private var sent = false

    override fun getContentViewId(): Int = R.layout.activity_select_send_recent

    override fun initUI() {
        val rv = findViewById<RecyclerView>(R.id.rv_recent)
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = object : CommonAdapter<IMBeanConversation>(this, R.layout.item_select_send_recent, conversations) {
            override fun convert(holder: ViewHolder, t: IMBeanConversation, position: Int) {
                val icon = holder.getView<ImageView>(R.id.iv_icon)
                // Group rows take their name and icon from the group manager. Any other row is
                // treated as a contact, and its chat id becomes the name when no contact is found
                // (chat 42 shows "42").
                if (t.type == IMConversationType.Group) {
                    holder.setText(R.id.tv_name, IMGroupManager.getInstance().getGroupInfoById(t.chatId)?.getGroupName() ?: "")
                    ChatInfoUtils.loadGroupIcon(icon, t.chatId)
                } else {
                    val friend = IMFriendsManager.getInstance().getContactInfo(t.chatId)
                    holder.setText(R.id.tv_name, friend?.getFriendName() ?: t.chatId.toString())
                    ImageLoader.loadAvatar(friend?.avatar, icon)
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val picked = conversations.getOrNull(position) ?: return@setOnItemClickListener
            sent = true
            ForwardingUtils.getInstance().send(picked)
            finish()
        }
        rv.adapter = adapter
    }

    override fun initEventAndData() {
        // Groups are always kept. Single chats are kept only when KEY_GROUPS is absent or false,
        // and every other conversation type is dropped. With lastTime values 5, 9 and 7, the rows
        // come out as 9, 7, 5.
        conversations.addAll(IMManagerExt.getInstance().conversationManager.getConversationListByAll()
            .filter { it.type == IMConversationType.Group || (it.type == IMConversationType.Single && !intent.getBooleanExtra(KEY_GROUPS, false)) }
            .sortedByDescending { it.lastTime })
    }

    companion object {
        /** true: only the group chats are offered. */
        const val KEY_GROUPS = "key_select_groups"
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is only being recreated, for example on rotation,
        // so the forward survives that. It is cancelled only when the user leaves without picking
        // a chat.
        if (!sent && isFinishing) ForwardingUtils.getInstance().cancel()
        super.onDestroy()
    }
}
