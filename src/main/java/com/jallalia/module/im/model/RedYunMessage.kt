/*
 * Displays and creates chat messages of the YunRed content type. Their payload is a MsgAliPayRed
 * stored as JSON in the wrapped IMBeanMessage's msg field. The aliPayRed getter parses that JSON
 * again on every read, so the view, the summaries and updateAliPayRedHas always see the stored
 * state. sendRedNor writes a new payload back, saves it to the database by dbId and posts a
 * refresh event. updateAliPayRedHas works on a background coroutine and posts EventRedReceive,
 * first storing and posting a system message when the chat is single.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.im.basic.event.EventRedReceive
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

class RedYunMessage : BaseMessage {

    constructor(message: IMBeanMessage) : super() {
        this.message = message
    }

    /**
     * Builds an outgoing message on this device: the payload status starts at 0, the sender is the
     * current user (0 when there is no user id), and the time comes from the server clock.
     */
    constructor(title: String, no: String, type: Int? = null, amount: Int? = null) : super() {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(MsgAliPayRed(no, title, 0, type, amount))
        message?.contentType = IMElemType.YunRed
        message?.contactId = UserInfoUtils.getInstance().userId ?: 0L
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    private var context: Context? = null

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context

        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
        val ivIcon = inflate.findViewById<ImageView>(R.id.iv_icon)
        val tvState = inflate.findViewById<TextView>(R.id.tv_status)
        val tvType = inflate.findViewById<TextView>(R.id.tv_type)
        val tvAmount = inflate.findViewById<TextView>(R.id.tv_amount)

        tvType.text = "云红包"

        // Parses once into a local, so every branch below and the click listener use one snapshot
        // instead of parsing the JSON on each access.
        val aliPayRed = aliPayRed

        val background: Int
        val backgroundH: Int
        // When the payload is missing or fails to parse, no background, title or status text is
        // set, and the layout's defaults are shown.
        if (aliPayRed != null) {
            background = if (isSelf) R.drawable.red_bg_to else R.drawable.red_bg_from
            backgroundH = if (isSelf) R.drawable.red_bg_has_to else R.drawable.red_bg_has_from

            // 如果 是群消息 那么根据 开关显示
            if (message?.type == IMConversationType.Group) {
                // The amount is shown only when the group info exists and its showRedAmount flag
                // is true; missing group info or a missing flag hides it.
                IMGroupManager.getInstance().getGroupInfoById(message?.chatId)?.showRedAmount?.let {
                    if (it.toBoolean()) {
                        tvAmount.visible()
                    } else {
                        tvAmount.gone()
                    }
                } ?: tvAmount.gone()
            } else {
                tvAmount.gone()
            }

            tvTitle.text = aliPayRed.title
            // Status 1 gets the normal icon and background. 2 shows the received text with the
            // icon at half opacity. 3 shows the all-received text. 4 or 5 shows the permission
            // text. Any other value, such as 0 from the local constructor, shows the expired text
            // with the out icon.
            if (aliPayRed.status == 1) {
                ivIcon.setImageResource(R.drawable.red_icon)
                ivIcon.alpha = 1f
                tvState.text = Utils.getContext().getString(R.string.im_receive_red)
                bubbleView.setBackgroundResource(background)
            } else {
                ivIcon.setImageResource(if (aliPayRed.status == 2) R.drawable.red_icon_has else R.drawable.red_icon_out)
                if (aliPayRed.status == 2) {
                    ivIcon.alpha = 0.5f
                }
                tvState.text = if (aliPayRed.status == 2) {
                    Utils.getContext().getString(R.string.im_red_received)
                } else if (aliPayRed.status == 3) {
                    Utils.getContext().getString(R.string.im_red_received_all)
                } else if (aliPayRed.status == 4 || aliPayRed.status == 5) {
                    Utils.getContext().getString(R.string.im_red_unavailable_of_permission)
                } else {
                    Utils.getContext().getString(R.string.im_red_expired)
                }
                bubbleView.setBackgroundResource(backgroundH)
            }
        }

        bubbleView.addView(inflate)
        bubbleView.setOnClickListener {
            // 未领取过且不是自己发的红包, 受限用户不处理
            val isHas = aliPayRed != null && aliPayRed.status == 2
            // Returns early when the packet is not received, the message is not the user's own,
            // and the prohibition check is true. No other click action follows.
            if (!isHas && !message?.isSelf!! && ProhibitionUtils.getProhibition()) {
                return@setOnClickListener
            }
        }

        // This must run after addView: a view inflated with a null parent has no layoutParams
        // until addView gives it default ones.
        inflate.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }

    /**
     * Needs a non-null red and a set dbId, because both are force-unwrapped; the stored message
     * then matches the in-memory msg before the refresh event is sent.
     */
    private fun sendRedNor(red: MsgAliPayRed?) {
        LogUtil.e(red.toString())
        message?.msg = JsonUtils.getJsonStr(red!!)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(message?.dbId!!, msg = message?.msg)
        EventBusUtils.post(EventChatRefreshData(message))
    }

    //处理 红包内容变更
    fun updateAliPayRedHas(end: Int? = null) {
        // Does nothing when the payload is missing or does not parse.
        aliPayRed?.let {
            mLaunch(mDefault) {
                // Only single conversations get a stored system message, and createMessage's
                // return value becomes its dbId. Group chats get only the EventRedReceive post.
                if (type == IMConversationType.Single) {
                    val systemMsg = SystemMsg.systemRed(message?.contactId, end, it.no)
                    val systemMessage =
                        SystemMessage(systemMsg, type = IMSystemType.YunRed).message
                            ?.apply { chatId = this@RedYunMessage.message?.chatId!! }
                            ?.apply { contactId = this@RedYunMessage.message?.contactId!! }
                            ?.apply { sendStatus = SendStatus.sendSuss }
                            ?.apply { readStatus = 0 }
                            ?.apply { type = this@RedYunMessage.message?.type!! }
                            ?.apply { dbId = IMManagerExt.getInstance().messageManager.createMessage(this) }
                    EventBusUtils.post(systemMessage)
                }
                EventBusUtils.post(
                    EventRedReceive(
                        it.no,
                        this@RedYunMessage.message?.contactId,
                        end,
                        systemType = IMSystemType.YunRed
                    )
                )
            }
        }
    }

    val aliPayRed: MsgAliPayRed?
        get() = if (!TextUtils.isEmpty(message?.msg)) {
            try {
                JsonUtils.defaultGson.fromJson(message?.msg, MsgAliPayRed::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    override fun getSummaryFull(): String {
        // Appends the payload title, or nothing when the payload is absent.
        return Utils.getContext().getString(R.string.im_summary_red) + (aliPayRed?.title ?: "")
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_red)
    }
}
