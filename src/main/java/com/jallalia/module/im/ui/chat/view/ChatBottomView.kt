package com.jallalia.module.im.ui.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.utlis.TimeUtils
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.ui.SelectFileActivity
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.bean.ShimoSticker
import com.jallalia.lib.sticket.ui.EmojiFragment
import com.jallalia.module.im.R
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.StickerMessage
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.KeyBoardUtils

/**
 * The panel under the chat's input row (chatInput): the message a reply is being written to, the
 * emoji and sticker panel (EmojiFragment) and the more panel (album, camera, file, card, poke, red packet, transfer,
 * the whisper switch). The
 * input row's emoji and more buttons open them. Emojis go into the typed text, a sticker is sent
 * to the chat given to setChatData; the more panel's buttons go to the ChatView that holds it
 * (a picked file comes back to it with REQUEST_FILE).
 */
class ChatBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), DefaultLifecycleObserver, EmojiFragment.EmojiCallBack {

    private var chatId = 0L
    private var type = IMConversationType.Single

    /** Whether the next texts go out as whispers (burn after reading): the more panel's Whisper switch. */
    val whisper get() = findViewById<android.widget.CompoundButton>(R.id.btn_whisper).isChecked

    /** The message that the next text answers; null: none. */
    var replyMessage: IMBeanMessage? = null
        private set

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_chat_bottom, this)
    }

    private val activity get() = context as FragmentActivity
    private val input get() = activity.findViewById<WeChatInput>(R.id.chatInput)

    fun setChatData(chatId: Long, type: IMConversationType) {
        this.chatId = chatId
        this.type = type
        // A mass message and the customer service take no files.
        findViewById<View>(R.id.btn_file).visibility =
            if (type == IMConversationType.GroupSend || type == IMConversationType.CustomerSev) GONE else VISIBLE
        // Red packets go to a friend in a single chat or to the members of a group.
        findViewById<View>(R.id.btn_red).visibility =
            if (type == IMConversationType.Single || type == IMConversationType.Group) VISIBLE else GONE
        // A call from the panel ("plus") goes to the friend of a single chat, or is a group voice call.
        findViewById<View>(R.id.btn_call).visibility =
            if (type == IMConversationType.Single || type == IMConversationType.Group) VISIBLE else GONE
        // A transfer and a whisper go to the friend of a single chat.
        findViewById<View>(R.id.btn_transfer).visibility = if (type == IMConversationType.Single) VISIBLE else GONE
        findViewById<View>(R.id.btn_whisper).visibility = if (type == IMConversationType.Single) VISIBLE else GONE
    }

    fun initClickView() {
        val chatView = context as ChatView
        input.findViewById<View>(R.id.btn_emoji).setOnClickListener { showPanel(R.id.fl_emoji) }
        input.findViewById<View>(R.id.btn_more).setOnClickListener { showPanel(R.id.ll_more) }
        findViewById<View>(R.id.btn_album).setOnClickListener { chatView.sendImage(true) }
        findViewById<View>(R.id.btn_camera).setOnClickListener { chatView.sendVideo() }
        findViewById<View>(R.id.btn_card).setOnClickListener { chatView.sendCard() }
        findViewById<View>(R.id.btn_poke).setOnClickListener { chatView.sendStamp() }
        findViewById<View>(R.id.btn_file).setOnClickListener {
            // the picker's send dialog names this chat (a super group with its badge)
            val intent = android.content.Intent(activity, SelectFileActivity::class.java)
            intent.setExtraId(chatId)
            intent.setExtraType(type.type)
            intent.setExtraStatus(type == IMConversationType.Group && IMGroupManager.getInstance().getGroupInfoById(chatId)?.isSuper == true)
            activity.startActivityForResult(intent, REQUEST_FILE)
        }
        findViewById<View>(R.id.iv_reply_close).setOnClickListener { clearReply() }
        findViewById<View>(R.id.btn_red).setOnClickListener { sendRed(chatId, type) }
        // the paid transfer comes back to the chat as its bubble through WalletMessageBack
        findViewById<View>(R.id.btn_transfer).setOnClickListener { WalletClient.instance.goCreateSingleTransfer(activity, chatId, type.type) }
        findViewById<View>(R.id.btn_call).setOnClickListener {
            if (type == IMConversationType.Group) {
                // the group's members are invited
                val ids = IMGroupManager.getInstance().groupManager.getGroupDBById(chatId)?.memberIds ?: arrayListOf()
                VoicecallPresenter().goRtcGroupVoice(context, chatId, VoicecallPresenter.FROM_TYPE_PLUS, ids)
            } else VoicecallPresenter().goRtcSingleVoice(context, chatId, VoicecallPresenter.FROM_TYPE_PLUS, null)
        }
    }

    /** Closes the emoji and more panels and the keyboard. */
    fun setInputModeNone() {
        gone(findViewById(R.id.fl_emoji), findViewById(R.id.ll_more))
        input.hideKeyboard()
    }

    /** The next text answers msg (its summary shows above the input); showKeyboard: to type it now. */
    fun showReply(msg: IMBeanMessage, showKeyboard: Boolean) {
        replyMessage = msg
        findViewById<TextView>(R.id.tv_reply).text = MessageFactory.getMessage(msg)?.summary ?: ""
        findViewById<View>(R.id.ll_reply).visible()
        if (showKeyboard) KeyBoardUtils.showSoftInput(input.findViewById(R.id.et_chat_input))
    }

    fun clearReply() {
        replyMessage = null
        findViewById<View>(R.id.ll_reply).gone()
    }

    /** Shows the panel id (the emoji one is filled on first use), or closes it when it shows. */
    private fun showPanel(id: Int) {
        val panel = findViewById<View>(id)
        val open = panel.visibility != VISIBLE
        setInputModeNone()
        if (!open) return
        if (id == R.id.fl_emoji && activity.supportFragmentManager.findFragmentById(R.id.fl_emoji) == null) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fl_emoji, EmojiFragment.newInstance(type.type).also { it.setEmojiCallBack(this) })
                .commitNow()
        }
        panel.visible()
    }

    override fun often(often: String) = input.insert(often)

    override fun emojiDel() = input.deleteBefore()

    override fun sticker(sticker: ShimoSticker) = sendSticker(MsgSticker(sticker.url))

    override fun customer(emoji: EmojiBean) = sendSticker(MsgSticker(emoji.url, emoji.width, emoji.height))

    /**
     * Opens the red packet screen for the friend (or the group); the packet it sends becomes a message of this
     * chat. The listener travels in the Intent, so it holds only the chat id and type.
     */
    private fun sendRed(chatId: Long, type: IMConversationType) {
        val send = { red: BeanMsgRedPacket ->
            val body = MsgRedPacket(red.orderNo, red.status, red.remark, red.packetType, red.receiverId)
            val message = IMBeanMessage(msg = JsonUtils.getJsonStr(body), contentType = IMElemType.CoinsRedNew,
                createTime = TimeUtils.getServerMillis())
            MessageClient.with(chatId, type).asMessage(message).send()
        }
        if (type == IMConversationType.Group) {
            WalletClient.instance.goCreateGroupRed(activity, chatId, IMGroupManager.instance.getGroupInfoById(chatId)?.peoplenum, send)
        } else {
            WalletClient.instance.goCreateSingleRed(activity, chatId, send)
        }
    }

    private fun sendSticker(sticker: MsgSticker) {
        StickerMessage(sticker).message?.let { MessageClient.with(chatId, type).asMessage(it).send() }
    }

    companion object {
        const val REQUEST_FILE = 0x113
    }
}
