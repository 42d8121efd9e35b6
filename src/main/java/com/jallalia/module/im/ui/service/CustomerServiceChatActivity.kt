package com.jallalia.module.im.ui.service

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.presenter.BaseChatContract
import com.jallalia.module.im.presenter.CustomerServiceChatPresenter
import com.jallalia.module.im.ui.chat.ChatRenewSend
import com.jallalia.module.im.ui.chat.ChatRowAdapter
import com.jallalia.module.im.ui.chat.CustomerSevReceiveMsg
import com.jallalia.module.im.ui.chat.EventCSKeyAuto
import com.jallalia.utlis.TimeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The customer-service conversation (chat KefuAccount.officalId), run by its presenter: its stored
 * messages, and a text box whose question goes to the service's keyword auto reply, or to the
 * agent once one has answered; the service's and the agents' messages show as they come.
 */
@RequiresPresenter(CustomerServiceChatPresenter::class)
class CustomerServiceChatActivity : BaseMVPActivity<CustomerServiceChatPresenter>(), BaseChatContract.View {

    private val adapter = ChatRowAdapter(mutableListOf())
    private lateinit var xRecyclerView: RecyclerView
    private val manager get() = IMManagerExt.getInstance().customerSevManager

    override fun getContentViewId() = R.layout.activity_chat

    override fun initEventAndData() {
        findViewById<TextView>(R.id.tv_chat_title).setText(R.string.im_customer_service)
        xRecyclerView = findViewById(R.id.xRecyclerView)
        xRecyclerView.layoutManager = LinearLayoutManager(this)
        xRecyclerView.adapter = adapter
        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_chat_input)
            sendText(input.text.toString())
            input.setText("")
        }
        EventBusUtils.register(this)
        presenter.getMessage(null)
        if (adapter.itemCount == 0) presenter.getServiceFirstAutoReply()
        presenter.getUnreadNum()
        presenter.updateAllReaded()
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

    /** Sends the typed text to the service through the presenter. */
    private fun sendText(text: String) {
        if (text.isBlank()) return
        presenter.sendMessage(IMBeanMessage(
            chatId = KefuAccount.officalId, contactId = UserInfoUtils.getInstance().userId ?: 0L,
            type = IMConversationType.CustomerSev, msg = JsonObject().apply { addProperty("content", text) }.toString(),
            isSelf = true, contentType = IMElemType.TextNew, createTime = TimeUtils.getServerMillis()
        ))
    }

    override fun renderMsgSuss(dbId: Long, serverId: Long?, time: Long?) = show(manager.getMessageByDbId(dbId))

    override fun renderMsgFail(dbId: Long, status: SendStatus) = show(manager.getMessageByDbId(dbId))

    override fun renderMsgChange(dbId: Long, msg: String) = show(manager.getMessageByDbId(dbId))

    override fun renderMsgList(list: List<BaseMessage>) {
        adapter.mDatas.clear()
        adapter.mDatas.addAll(list.mapNotNull { it.message })
        adapter.notifyDataSetChanged()
    }

    override fun renderScrollById(dbId: Long) {
        val at = adapter.mDatas.indexOfFirst { it.dbId == dbId }
        if (at >= 0) xRecyclerView.scrollToPosition(at)
    }

    override fun renderTimeScopeMsgList(list: List<IMBeanMessage>, type: Int) {
        list.forEach { adapter.putMessage(it) }
        scrollRVBottom()
    }

    override fun renderOfflineMsgList(list: List<IMBeanMessage>) = renderTimeScopeMsgList(list, 0)

    override fun renderUnreadNum(num: Int, earliest: IMBeanMessage?) {
        if (num > 0 && earliest != null) renderScrollById(earliest.dbId)
    }

    /** The user's own message, stored by the presenter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CustomerSevReceiveMsg) = show(event.message)

    /** A notice or prompt of the service, stored by the presenter. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventReceiveCustomerSevMsg) = show(event.msg)

    /** A message stored as it arrived: shown, and read, when it is the service's or an agent's. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        val message = manager.getMessageByDbId(event.dbId) ?: return
        show(message)
        presenter.updateAllReaded()
    }

    /** A quick key of an auto reply was tapped: it goes as the user's question. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventCSKeyAuto) = sendText(event.key)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatRenewSend) {
        if (event.msg.type == IMConversationType.CustomerSev) presenter.sendMessageRenew(event.msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatDelMsg) {
        if (event.chatId != KefuAccount.officalId || event.type != 1) return
        adapter.mDatas.removeAll { it.dbId == event.id }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /** Opens the customer-service chat (from a search hit: dbId and createTime, which this screen does not scroll to). */
        fun go(context: android.content.Context, dbId: Long = 0, createTime: Long = 0) =
            context.startActivity(android.content.Intent(context, CustomerServiceChatActivity::class.java).apply {
                if (context !is android.app.Activity) addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            })
    }
}
