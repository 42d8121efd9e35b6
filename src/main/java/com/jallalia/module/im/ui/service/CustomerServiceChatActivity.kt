package com.jallalia.module.im.ui.service

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatRowAdapter
import com.jallalia.utlis.TimeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The customer-service conversation (chat KefuAccount.officalId): its stored messages, and a text
 * box whose question goes to the service's keyword auto reply over the long socket; the reply, or
 * the prompt to ask for an agent when there is none, is stored and shown.
 */
class CustomerServiceChatActivity : BaseActivity() {

    private val adapter = ChatRowAdapter(mutableListOf())
    private lateinit var xRecyclerView: RecyclerView
    private val manager get() = IMManagerExt.getInstance().customerSevManager

    override fun getContentViewId() = R.layout.activity_chat

    override fun initEventAndData() {
        findViewById<TextView>(R.id.tv_chat_title).setText(R.string.im_customer_service)
        xRecyclerView = findViewById(R.id.xRecyclerView)
        xRecyclerView.layoutManager = LinearLayoutManager(this)
        xRecyclerView.adapter = adapter
        findViewById<TextView>(R.id.btn_send).setOnClickListener { sendText() }
        EventBusUtils.register(this)
        adapter.mDatas.addAll(manager.getMessage(null as Long?))
        adapter.notifyDataSetChanged()
        scrollRVBottom()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    private fun scrollRVBottom() {
        if (adapter.itemCount > 0) xRecyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun show(message: IMBeanMessage?) {
        message ?: return
        adapter.putMessage(message)
        scrollRVBottom()
    }

    /**
     * Stores the typed question, shows it and asks the service for its auto reply.
     */
    private fun sendText() {
        val input = findViewById<EditText>(R.id.et_chat_input)
        val text = input.text.toString()
        if (text.isBlank()) return
        input.setText("")
        val message = IMBeanMessage(
            chatId = KefuAccount.officalId, contactId = UserInfoUtils.getInstance().userId ?: 0L,
            type = IMConversationType.CustomerSev, msg = JsonObject().apply { addProperty("content", text) }.toString(),
            isSelf = true, contentType = IMElemType.TextNew, createTime = TimeUtils.getServerMillis()
        )
        message.dbId = manager.createMessage(message)
        show(message)
        // Outside simplified Chinese the English keyword is asked as the Chinese one.
        val key = if (!IntlUtils.isSimplifiedChinese() && text == KEYWORD_CUSTOMER_SERVICE_OTHER) KEYWORD_CUSTOMER_SERVICE_CN else text
        OfficialSocketApi.getServiceAutoReplyKey(key).setOnSuss { data, _ ->
            show(manager.updateMessageInfo(message.dbId, SendStatus.sendSuss))
            saveReply(data?.toString() ?: "", IMElemType.CSFirstAutoKey)
        }.setOnFail { code, _, _ ->
            if (code == 202) {
                // no auto reply: the prompt to ask for an agent
                show(manager.updateMessageInfo(message.dbId, SendStatus.sendSuss))
                saveReply(JsonUtils.getJsonStr(CSAutoContent(mutableListOf(getString(R.string.im_word_kefu)), false)), IMElemType.CSFirstAuto)
            } else {
                show(manager.updateMessageInfo(message.dbId, SendStatus.sendFail))
            }
        }
    }

    /**
     * Stores the service's answer in the conversation and shows it.
     */
    private fun saveReply(body: String, contentType: IMElemType) {
        val reply = IMBeanMessage(
            chatId = KefuAccount.officalId, contactId = KefuAccount.officalId, type = IMConversationType.CustomerSev,
            msg = body, contentType = contentType, createTime = TimeUtils.getServerMillis(), sendStatus = SendStatus.sendSuss
        )
        reply.dbId = manager.createMessage(reply)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(reply.chatId, reply.type)
        show(reply)
    }

    /**
     * A message stored as it arrived: shown when it is the service's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        show(manager.getMessageByDbId(event.dbId))
    }

    companion object {
        const val KEYWORD_CUSTOMER_SERVICE_OTHER = "Customer service"
        const val KEYWORD_CUSTOMER_SERVICE_CN = "人工客服"
    }
}
