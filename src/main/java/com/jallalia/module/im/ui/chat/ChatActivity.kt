package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.TimeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A conversation with a friend or a group (extraId the chat id, extraType its IMConversationType):
 * its name, its stored messages, and a text box whose text goes out over the IM websocket. The
 * chat's new messages show as they arrive; opened again with another chat (SINGLE_TOP), it
 * switches to that one.
 */
class ChatActivity : BaseActivity() {

    var identify: Long? = null
    var type: IMConversationType? = null
    private val adapter = ChatRowAdapter(mutableListOf())
    private lateinit var xRecyclerView: RecyclerView

    override fun getContentViewId() = R.layout.activity_chat

    override fun initEventAndData() {
        xRecyclerView = findViewById(R.id.xRecyclerView)
        xRecyclerView.layoutManager = LinearLayoutManager(this)
        xRecyclerView.adapter = adapter
        findViewById<TextView>(R.id.btn_send).setOnClickListener { sendText() }
        EventBusUtils.register(this)
        getChatInfo(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getChatInfo(intent)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Shows the chat that intent names: its title and its newest page of stored messages.
     */
    private fun getChatInfo(intent: Intent) {
        val chatId = (intent.getExtraId() as? Long) ?: 0L
        val chatType = (intent.getExtraType() as? IMConversationType) ?: IMConversationType.Single
        identify = chatId
        type = chatType
        findViewById<TextView>(R.id.tv_chat_title).text = when (chatType) {
            IMConversationType.Group -> IMGroupManager.getInstance().groupManager.getGroupDBById(chatId)?.getGroupName()
            else -> IMFriendsManager.getInstance().getFriendInfo(chatId)?.getFriendName()
        } ?: chatId.toString()
        adapter.mDatas.clear()
        adapter.mDatas.addAll(IMManagerExt.getInstance().messageManager.getMessageByChat(chatId, chatType))
        adapter.notifyDataSetChanged()
        scrollRVBottom()
    }

    private fun scrollRVBottom() {
        if (adapter.itemCount > 0) xRecyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Stores the typed text as a message of this chat, shows it and sends it.
     */
    private fun sendText() {
        val input = findViewById<EditText>(R.id.et_chat_input)
        val text = input.text.toString()
        val chatId = identify ?: return
        val chatType = type ?: return
        if (text.isBlank()) return
        input.setText("")
        val message = IMBeanMessage(
            chatId = chatId, contactId = UserInfoUtils.getInstance().userId ?: 0L, type = chatType,
            msg = JsonObject().apply { addProperty("content", text) }.toString(), isSelf = true,
            contentType = IMElemType.TextNew, createTime = TimeUtils.getServerMillis()
        )
        val messageManager = IMManagerExt.getInstance().messageManager
        message.dbId = messageManager.createMessage(message)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, chatType)
        adapter.putMessage(message)
        scrollRVBottom()
        ChatMsgManager2(chatId, chatType).apply {
            setCallBack(object : IMDataCallBack<EventChatMsg> {
                override fun onSuccess(data: EventChatMsg) {
                    runOnUiThread { showChanged(data.seq) }
                }

                override fun onError(code: Int, msg: String) {
                    runOnUiThread { showChanged(message.dbId) }
                }
            })
        }.sendMessageImg(message)
    }

    private fun showChanged(dbId: Long) {
        val message = IMManagerExt.getInstance().messageManager.getMessage(dbId) ?: return
        if (message.chatId != identify || message.type != type) return
        adapter.putMessage(message)
        scrollRVBottom()
    }

    /**
     * A message stored as it arrived: shown when it is this chat's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        showChanged(event.dbId)
    }
}
