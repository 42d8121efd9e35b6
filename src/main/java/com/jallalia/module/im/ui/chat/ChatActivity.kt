package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.graphics.Point
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventChatItemChanged
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventMsgOutTime
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.module.im.model.CardMessage
import com.jallalia.module.im.model.FileMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.module.im.ui.friends.SelectFriendsActivity
import com.jallalia.module.im.presenter.updateAllReaded
import com.jallalia.module.im.model.ReplyMessageNew
import com.jallalia.module.im.model.StampTextMessage
import com.jallalia.module.im.model.AtTextMessage
import com.jallalia.module.im.model.TextMessageNew
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.model.WhisperMessage
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.ui.chat.view.ChatBottomView
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.bean.EventGroupMsgReadStatusMark
import com.jallalia.module.im.ui.chat.utils.AppGroupUnreadManager
import com.jallalia.im.basic.event.EventChatMsg
import com.jallalia.lib.im.websocket.send.ChatMsgManager2
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.MarqueeView
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.module.im.ui.group.GroupInfoActivity
import com.jallalia.module.im.ui.group.GroupMemberNewActivity
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.chat.ChatAdapter
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.presenter.ChatPresenter
import com.jallalia.module.im.presenter.getMessageFromLocal
import com.jallalia.utlis.TimeUtils
import com.luck.picture.lib.imagepicker.AlbumPicker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A conversation with a friend or a group (extraId the chat id, extraType its IMConversationType):
 * its name, its stored messages drawn by the message models (older pages as the list is scrolled
 * to its top), and the input (WeChatInput and its panel, ChatBottomView), whose text, voice,
 * emojis, stickers, pictures, videos and files go out through the send pipeline (MessageClient);
 * a reply opened on a message answers it. The chat's new messages show as they
 * arrive; opened again with another chat (SINGLE_TOP), it switches to that one; opened with a
 * message's dbId (extraTime) and time (extraValue), it shows the chat back to that message.
 * Multi-select (from the long-press menu) puts a check on each row and a delete and forward bar in
 * place of the input; cancel (the bar's more) or back leaves it. In a group chat the bar's more
 * opens the group's info. Leaving the chat clears its burn-after-read
 * messages whose time is up. The more panel's poke goes to the friend, or to a group once members
 * are picked (request RESULT_TYPE_POKE_MEMBER); a tap on a poke received opens the poke messages.
 * "@" typed in a group opens the pick of members to mention (RESULT_TYPE_AIT_MEMBER). A
 * complaint notice (mComplaint) rolls by over the messages as a chat opens.
 */
@RequiresPresenter(ChatPresenter::class)
class ChatActivity : BaseMVPActivity<ChatPresenter>(), ChatView {

    var identify: Long? = null
    var type: IMConversationType? = null

    /** Where the last touch went down: the long-press menus open there. */
    val point = Point()

    /** The friend's burn-after-reading and screenshot-notice switches, as the encryption row shows them. */
    var mShowBurnAfterReading = false
    var mShowScreenNotice = false

    val mDatas = mutableListOf<BaseMessage>()
    lateinit var adapter: ChatAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var xRecyclerView: RecyclerView
    private var loadingOlder = false
    private var selectionMode: ChatActivitySelectionMode? = null
    private var keepUpdate: Job? = null

    /** The chat's rows as the helpers read them: newData, the messages shown now. */
    inner class ChatDataController {
        val newData: List<BaseMessage> get() = mDatas.toList()
    }

    var mChatDataController: ChatDataController? = ChatDataController()

    /** The complaint notice over the messages, hidden once it has rolled by (ComplaintStopRollListener). */
    var mComplaint: MarqueeView? = null

    /** The group's members picked for the last poke (SendStampGroupMemberAction shows them picked). */
    var mPokeSelectedIds: List<Long> = emptyList()

    /** The "not connected" toast of the group's keep-up was shown (once until connected again). */
    var isConnectFailToastFlag = false

    override fun getContentViewId() = R.layout.activity_chat

    override fun initEventAndData() {
        xRecyclerView = findViewById(R.id.xRecyclerView)
        mLayoutManager = LinearLayoutManager(this)
        xRecyclerView.layoutManager = mLayoutManager
        adapter = ChatAdapter(this, mDatas)
        xRecyclerView.adapter = adapter
        // a tap on a poke from someone else opens the poke messages
        adapter.setOnItemClickListener { _, _, position ->
            val row = mDatas.getOrNull(position)
            if (row is StampTextMessage && !row.isSelf) SendStampPokeAction(this)(row.summary)
        }
        mComplaint = findViewById(R.id.mv_complaint)
        xRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) loadOlder()
            }
        })
        findViewById<WeChatInput>(R.id.chatInput).setChatListener(this)
        findViewById<ChatBottomView>(R.id.flt_chat).let {
            it.initClickView()
            lifecycle.addObserver(it)
        }
        findViewById<TextView>(R.id.tv_sel_delete).setOnClickListener { deleteSelected() }
        findViewById<TextView>(R.id.tv_sel_forward).setOnClickListener { forwardSelected() }
        findViewById<CusActionBar>(R.id.cusActionBar).back.setOnClickListener { onBackPressed() }
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            if (selectionMode != null) endSelection() else if (type == IMConversationType.Group) GroupInfoActivity.go(this, identify ?: 0L)
        }
        EventBusUtils.register(this)
        getChatInfo(intent)
    }

    override fun onBackPressed() {
        if (selectionMode != null) return endSelection()
        ChatActivityBackPressedTimer(this).run()
        super.onBackPressed()
    }

    override fun dispatchTouchEvent(ev: android.view.MotionEvent): Boolean {
        point.set(ev.rawX.toInt(), ev.rawY.toInt())
        return super.dispatchTouchEvent(ev)
    }

    /** Pictures and videos picked in the album are sent to this chat. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_TYPE_PICTURE && resultCode == RESULT_OK) ChatActivityResultSelectedMedia(data, this).run()
        if (requestCode == ChatBottomView.REQUEST_FILE && resultCode == RESULT_OK) {
            (data?.getExtraData() as? List<*>)?.filterIsInstance<FileBean>()?.forEach {
                FileMessage(it.filePath, it.originaSize).message?.let { msg -> sendMessage(msg) }
            }
            (data?.getExtraValue() as? String)?.let { sendText(it) }
        }
        if (requestCode == RESULT_TYPE_POKE_MEMBER && resultCode == RESULT_OK) {
            mPokeSelectedIds = data?.getLongArrayExtra(GroupMemberNewActivity.KEY_RESULT)?.toList().orEmpty()
            if (mPokeSelectedIds.isNotEmpty()) StampTextMessage().message?.let { sendMessage(it) }
        }
        if (requestCode == RESULT_TYPE_AIT_MEMBER && resultCode == RESULT_OK) {
            // the "@" typed gives way to each picked member's "@name "
            findViewById<WeChatInput>(R.id.chatInput).let { it.text = it.text.removeSuffix("@") }
            data?.getLongArrayExtra(GroupMemberNewActivity.KEY_RESULT)?.forEach { mention(it) }
        }
        if (requestCode == RESULT_TYPE_CARD && resultCode == RESULT_OK) (data?.getExtraData() as? ContactEntity)?.let {
            CardMessage(it.friendId, it.nickName ?: "", it.icon ?: "", it.account, it.numberType, it.concealAccount).message?.let { msg -> sendMessage(msg) }
        }
        if (resultCode == VideoRecorderActivity.RESULT_TYPE_VIDEO) {
            val path = data?.getExtraUrl() as? String ?: return
            MessageClient.with(identify ?: return, type ?: return).asVideo(path, data.getExtraValue() as? Int ?: 0, true, 0, 0).send()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getChatInfo(intent)
    }

    /** While the chat is on screen, IMConfig names it (the background offline pull leaves it alone). */
    override fun onResume() {
        super.onResume()
        if (BaseMessage.refreshPrivilegeStatus()) adapter.notifyDataSetChanged()
        IMConfig.CHATID = identify
        IMConfig.TYPE = type
    }

    override fun onPause() {
        IMConfig.CHATID = null
        IMConfig.TYPE = null
        super.onPause()
    }

    override fun onDestroy() {
        keepUpdate?.cancel()
        identify?.let { AppGroupUnreadManager.stopPeriodicUpdate(it) }
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Shows the chat that intent names: its title and its newest page of messages.
     */
    fun getChatInfo(intent: Intent = getIntent()) {
        val chatId = (intent.getExtraId() as? Long) ?: 0L
        val chatType = (intent.getExtraType() as? IMConversationType) ?: IMConversationType.Single
        identify = chatId
        type = chatType
        presenter.id = chatId
        presenter.type = chatType
        findViewById<ChatBottomView>(R.id.flt_chat).let {
            it.setChatData(chatId, chatType)
            it.viewTreeObserver.addOnGlobalLayoutListener(ShowReplyFromGroupListener(intent, this))
        }
        findViewById<TextView>(R.id.tv_chat_title).text = when (chatType) {
            IMConversationType.Group -> IMGroupManager.getInstance().groupManager.getGroupDBById(chatId)?.getGroupName()
            else -> IMFriendsManager.getInstance().getFriendInfo(chatId)?.getFriendName()
        } ?: chatId.toString()
        renderTitleAction(mShowBurnAfterReading, mShowScreenNotice)
        // a group's info opens from the bar's more
        if (chatType == IMConversationType.Group) findViewById<CusActionBar>(R.id.cusActionBar).run {
            setMoreImg(R.drawable.chat_icon_title_more)
            setMoreVisibility(true)
        }
        mComplaint?.visible()
        mComplaint?.setOnStopRollListener(ComplaintStopRollListener(this))
        // a group chat keeps up with the server while it is open
        keepUpdate?.cancel()
        keepUpdate = if (chatType != IMConversationType.Group) null
        else mLaunchJob(mMain) { periodicNetworkRequest(Ref.BooleanRef().apply { element = true }, chatId) }
        // and refreshes the read counts of the user's messages (a tick of an earlier chat stops itself)
        if (chatType == IMConversationType.Group) AppGroupUnreadManager.startPeriodicUpdate(chatId) { groupMsgReadStatusTimerCheck(chatId) }
        mDatas.clear()
        mentions.clear()
        adapter.notifyDataSetChanged()
        loadingOlder = true
        mLaunchJob(mMain) {
            val page = presenter.getMessageFromLocal(null, null)
            if (chatId == identify) {
                putPage(page)
                scrollRVBottom()
                presenter.updateAllReaded(chatId, chatType)
            }
            loadingOlder = false
            (intent.getExtraTime() as? Long)?.let { ChatActivityScrollToMessage(this@ChatActivity)(it, intent.getExtraValue() as? Long) }
        }
    }

    /** The title marks the chat's burn-after-reading (after the name) and screenshot notice (before it). */
    fun renderTitleAction(burnAfterReading: Boolean, screenNotice: Boolean) {
        findViewById<TextView>(R.id.tv_chat_title).setCompoundDrawablesWithIntrinsicBounds(
            if (screenNotice) R.drawable.im_title_screen_notice else 0, 0,
            if (burnAfterReading) R.drawable.im_title_burn_after_reading else 0, 0
        )
    }

    /** Scrolls the list to the row of the message with this dbId, if it is shown. */
    fun renderScrollById(dbId: Long) {
        val index = mDatas.indexOfFirst { it.dbId == dbId }
        if (index >= 0) xRecyclerView.scrollToPosition(index)
    }

    /** Enters multi-select (the long-press menu's action); the title and its number come back on exit. */
    fun startSelection() {
        if (selectionMode != null) return
        selectionMode = ChatActivitySelectionMode(
            this,
            findViewById<TextView>(R.id.tv_chat_title).text.toString(),
            findViewById<TextView>(R.id.tv_chat_title_number).text.toString()
        ).also { it(true) }
    }

    private fun endSelection() {
        selectionMode?.invoke(false)
        selectionMode = null
    }

    /**
     * Deletes the selected messages from this device, as the long-press menu's delete does, and
     * leaves multi-select.
     */
    private fun deleteSelected() {
        mDatas.filter { it.multSel }.forEach {
            val bean = it.message ?: return@forEach
            IMManagerExt.getInstance().messageManager.delMsgByDbId(bean.dbId, "deleted by the user")
            EventBusUtils.post(EventChatDelMsg(bean.chatId, bean.dbId, 1))
        }
        endSelection()
    }

    /** Forwards the selected messages, as the long-press menu's forward does, and leaves multi-select. */
    private fun forwardSelected() {
        ForwardingUtils.getInstance().recordMsgList(mDatas.filter { it.multSel }.mapNotNull { it.message?.getMessageSelf() })
        endSelection()
        ForwardingUtils.getInstance().goSelectSendRecentActivity(this)
    }

    /**
     * The page of messages before the oldest one shown, put on top of the list.
     */
    private fun loadOlder() {
        if (loadingOlder) return
        val oldest = mDatas.firstOrNull()?.getCreateTime() ?: return
        val chatId = identify
        loadingOlder = true
        mLaunchJob(mMain) {
            val page = presenter.getMessageFromLocal(oldest, null)
            if (chatId == identify) putPage(page)
            loadingOlder = false
        }
    }

    /** Puts each stored message in the list, in time order, and marks which rows show their time. */
    internal fun putPage(page: List<IMBeanMessage>) {
        page.forEach { putMessage(it, notify = false) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Puts msg in the list (in place of the row with its dbId), in time order.
     */
    private fun putMessage(msg: IMBeanMessage, notify: Boolean = true) {
        val row = MessageFactory.getMessage(msg) ?: return
        val at = mDatas.indexOfFirst { it.dbId == msg.dbId }
        val index = if (at >= 0) {
            mDatas[at] = row
            at
        } else {
            var index = mDatas.size
            while (index > 0 && (mDatas[index - 1].getCreateTime() ?: 0) > msg.createTime) index--
            mDatas.add(index, row)
            index
        }
        for (i in index..minOf(index + 1, mDatas.size - 1)) {
            mDatas[i].setHasTime(if (i == 0) null else mDatas[i - 1].getCreateTime())
        }
        if (notify) adapter.notifyDataSetChanged()
    }

    fun scrollRVBottom() {
        if (adapter.itemCount > 0) xRecyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /** The input's send button: its text goes out (as an answer when a reply is open). */
    override fun sendText() {
        val input = findViewById<WeChatInput>(R.id.chatInput)
        val text = input.text
        if (text.isBlank()) return
        input.text = ""
        sendText(text)
    }

    override fun sendText(str: String) {
        if (str.isBlank()) return
        val bottom = findViewById<ChatBottomView>(R.id.flt_chat)
        val quoted = bottom.replyMessage
        bottom.clearReply()
        // the members whose "@name" is still in the text are mentioned
        val mentioned = mentions.filterValues { str.contains(it) }.keys
        mentions.clear()
        if (quoted == null && mentioned.isNotEmpty()) return AtTextMessage(str, mentioned.joinToString(","), "").message?.let { sendMessage(it) } ?: Unit
        if (quoted == null && bottom.whisper) return WhisperMessage(str, IMElemType.TextNew).message?.let { sendMessage(it) } ?: Unit
        if (quoted == null) return TextMessageNew(str).message?.let { sendMessage(it) } ?: Unit
        // A group's message answered in a private chat carries its group and time.
        val fromGroup = quoted.type == IMConversationType.Group && type != IMConversationType.Group
        val reply = if (!fromGroup) MsgReplyNew() else MsgReplyFromGroup().apply {
            sendTime = quoted.createTime
            groupId = quoted.chatId
            groupName = IMGroupManager.getInstance().groupManager.getGroupDBById(quoted.chatId)?.getGroupName()
        }
        reply.replyContent = str
        reply.senderId = quoted.contactId
        reply.sendType = quoted.contentType
        reply.sendContent = if (quoted.contentType == IMElemType.ImageNew || quoted.contentType == IMElemType.Video) quoted.msg
        else MessageFactory.getMessage(quoted)?.summary
        ReplyMessageNew(reply).message?.let {
            if (fromGroup) it.contentType = IMElemType.FromGroupReply
            sendMessage(it)
        }
    }

    override fun sendVoice(duration: Long, filePath: String, txt: String) {
        VoiceMessage216(duration, filePath, txt).message?.let { sendMessage(it) }
    }

    override fun sendImage(hasImage: Boolean) = AlbumPicker.Builder(this).requestCode(RESULT_TYPE_PICTURE).pick()

    override fun sendVideo() = startActivityForResult(Intent(this, VideoRecorderActivity::class.java), RESULT_TYPE_VIDEO)

    override fun sendPhoto() = sendVideo()

    /** Poke: a stamp message to the friend; in a group, to the group once members are picked. */
    override fun sendStamp() {
        if (type == IMConversationType.Group) return SendStampGroupMemberAction(this)()
        StampTextMessage().message?.let { sendMessage(it) }
    }

    override fun delOutGroup() = DelGroupAction(this).invoke()

    /** "@" typed in a group: the members picked are mentioned (onActivityResult). */
    override fun startSelectAit(startWithAt: Boolean) {
        if (type == IMConversationType.Group) GroupMemberNewActivity.goResult(this, identify, emptyList(), 9, RESULT_TYPE_AIT_MEMBER)
    }

    /** The members mentioned in the text being typed: their ids and the "@name" put in for them. */
    private val mentions = mutableMapOf<Long, String>()

    /** A group member's avatar long-pressed: "@name " goes into the text being typed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAitMemeber) {
        val member = event.msg.message ?: return
        if (member.chatId != identify || member.type != type) return
        mention(member.contactId)
    }

    /** "@name " of the group's member id goes into the text being typed. */
    private fun mention(id: Long) {
        val name = "@" + IMGroupManager.getInstance().getGroupMemberRemark(identify ?: return, id)
        mentions[id] = name
        val input = findViewById<WeChatInput>(R.id.chatInput)
        input.text = input.text + name + " "
    }

    override fun sendCard() = startActivityForResult(Intent(this, SelectFriendsActivity::class.java), RESULT_TYPE_CARD)

    /** A message a model built goes to this chat through the send pipeline. */
    private fun sendMessage(message: IMBeanMessage) {
        MessageClient.with(identify ?: return, type ?: return).asMessage(message).send()
    }

    /** Stores message, shows it and sends it over the IM websocket; its row follows the result. */
    private fun send(message: IMBeanMessage) {
        val chatId = message.chatId
        val chatType = message.type
        val messageManager = IMManagerExt.getInstance().messageManager
        message.dbId = messageManager.createMessage(message)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(chatId, chatType)
        putMessage(message)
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
        }.sendMessage(message)
    }

    /**
     * Sends the screenshot notice's answer (the chat's history is cleared on both sides) and clears
     * this side's history of the chat.
     */
    fun sendScreenshotDeleteMessage(sendMessage: IMBeanMessage, sender: IMBeanMessage) {
        sendMessage.chatId = sender.chatId
        sendMessage.type = sender.type
        sendMessage.isSelf = true
        sendMessage.contactId = UserInfoUtils.getInstance().userId ?: 0L
        IMManagerExt.getInstance().messageManager.delMsgByChat(sender.chatId, sender.type)
        mDatas.clear()
        send(sendMessage)
    }

    private fun showChanged(dbId: Long) {
        val message = IMManagerExt.getInstance().messageManager.getMessage(dbId) ?: return
        if (message.chatId != identify || message.type != type) return
        val shown = mDatas.indexOfFirst { it.dbId == dbId }
        putMessage(message)
        if (shown >= 0) ChatActivityScrollBottomIfVisible(this, shown).run() else scrollRVBottom()
    }

    /**
     * A message of this chat deleted (by its dbId, type 1, or its serverId, type 2): its row goes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatDelMsg) {
        if (event.chatId != identify) return
        // one deleted as its row is drawn (a system message without a kind) goes once the list is laid out
        if (xRecyclerView.isComputingLayout) {
            xRecyclerView.post { onMessageEvent(event) }
            return
        }
        if (mDatas.removeAll { if (event.type == 2) it.serverId == event.id else it.dbId == event.id }) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A message stored as it arrived: shown when it is this chat's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatItemChanged) {
        showChanged(event.dbId)
    }

    /** A message changed as it was sent (uploaded, answered, failed): its row shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatRefreshData) {
        event.message?.let { showChanged(it.dbId) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatMsg) {
        showChanged(event.seq)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMsgOutTime) {
        showChanged(event.dbId)
    }

    /** The read counts of this chat's messages changed: the rows show them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventGroupMsgReadStatusMark) {
        if (event.chatId == identify && event.type == type) adapter.notifyDataSetChanged()
    }

    /** "Re-edit" on a withdrawn text: the text goes back into the input. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventChatRevoke) {
        val before = IMManagerExt.getInstance().messageManager.getMessage(event.dbId)?.extra ?: return
        val text = runCatching { JsonUtils.defaultGson.fromJson(before, MsgText::class.java)?.content }.getOrNull() ?: return
        findViewById<WeChatInput>(R.id.chatInput).text = text
    }

    /** A message made elsewhere (a notice, a receipt) for this chat is sent here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatSendMsg) {
        // a notice built without its chat (a whisper's "seen") goes to the chat on screen
        if (event.msg.chatId == 0L || event.msg.chatId == identify && event.msg.type == type) MessageClient.with(identify!!, type!!).asMessage(event.msg).send()
    }

    companion object {
        /** Opens the chat chatId of type. */
        @JvmStatic
        fun go(context: android.content.Context, chatId: Long, type: IMConversationType) =
            com.jallalia.lib.arouter.AroUtils.goChatActivity(chatId, type)

        /** Opens the chat chatId of type back at its message dbId of createTime; from: the list that asks (9999 the @-me list). */
        @JvmStatic
        fun go(context: android.content.Context, chatId: Long, type: IMConversationType, createTime: Long?, from: Int, dbId: Long) =
            context.startActivity(android.content.Intent(context, ChatActivity::class.java).apply {
                setExtraId(chatId)
                setExtraType(type)
                setExtraValue(createTime)
                setExtraTime(dbId)
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            })

        const val RESULT_TYPE_PICTURE = 0x111
        const val RESULT_TYPE_VIDEO = 2222
        const val RESULT_TYPE_CARD = 111
        /** The member pick of a group's poke (SendStampGroupMemberAction). */
        const val RESULT_TYPE_POKE_MEMBER = 8192
        /** The member pick of a mention, "@" typed in a group. */
        const val RESULT_TYPE_AIT_MEMBER = 8193
    }
}
