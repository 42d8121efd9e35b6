/*
 * Lists the stamp-type messages that the message manager returns as received, and opens the chat
 * of a tapped one. The rows are drawn from mDatas, which initEventAndData fills. Each row names
 * the sender from the friends cache and, for a group chat, the group from the group database. When
 * either lookup finds nothing, the row falls back to the raw id.
 */
package com.jallalia.module.im.ui.poke

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.TimeUtils

/**
 * The poke messages: the pokes (stamp messages) others sent the user, newest first, each with who
 * poked, in which chat and when; a tap opens that chat.
 */
class PokeMessageActivity : BaseActivity() {

    private val mDatas = mutableListOf<IMBeanMessage>()

    override fun getContentViewId() = R.layout.activity_poke_message

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_poke_message_title))
        val rv = findViewById<RecyclerView>(R.id.rv_poke)
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = object : CommonAdapter<IMBeanMessage>(this, R.layout.item_poke_message, mDatas) {
            override fun convert(holder: ViewHolder, t: IMBeanMessage, position: Int) {
                // Falls back to the numeric contactId when the sender is not a known contact.
                val sender = IMFriendsManager.getInstance().getContactInfo(t.contactId)?.getFriendName() ?: t.contactId.toString()
                // In a single chat the chat is the sender, so both name slots show the same name.
                val chat = if (t.type == IMConversationType.Group)
                    IMGroupManager.getInstance().groupManager.getGroupDBById(t.chatId)?.getGroupName() ?: t.chatId.toString()
                else sender
                holder.setText(R.id.tv_name, getString(R.string.im_poke_message_from, sender, chat))
                holder.setText(R.id.tv_time, TimeUtils.millis2String(t.createTime))
            }
        }
        // The position is checked against mDatas, so a stale position opens nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val poke = mDatas.getOrNull(position) ?: return@setOnItemClickListener
            // Opens the chat with the same chatId and conversation type the poke arrived in.
            ChatActivity.go(this, poke.chatId, poke.type)
        }
        rv.adapter = adapter
    }

    override fun initEventAndData() {
        mDatas.clear()
        mDatas.addAll(IMManagerExt.getInstance().messageManager.getReceivedMessages(IMElemType.Stamp))
        // Looks the adapter up from the RecyclerView; if none is set yet, the list is filled but
        // not redrawn.
        findViewById<RecyclerView>(R.id.rv_poke).adapter?.notifyDataSetChanged()
    }
}
