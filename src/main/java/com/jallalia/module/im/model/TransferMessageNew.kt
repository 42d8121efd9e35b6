/*
 * Renders a money-transfer bubble for ordinary and wallet transfers from a MsgTransfer stored as
 * JSON in message.msg. showMessage shows the amount and picks one of eight backgrounds by status,
 * sender side and transfer kind. In single chats, a tap opens the wallet screen for the transfer.
 * For ordinary transfers the wallet reports the new status to makeRedCallBack, which saves it
 * through sendRedNor and posts EventChatRefreshData so the chat redraws.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class TransferMessageNew(message: IMBeanMessage) : BaseMessage() {

    private var context: Context? = null

    init {
        this.message = message
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    override fun getSummaryTag(): String {
        return Utils.getContext().getString(R.string.im_summary_transfer)
    }


    override fun getSummary(): String {
        return ""
    }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_msg_transfer, null)
        val tvTitle = root.findViewById<TextView>(R.id.tv_title)
        val ivIcon = root.findViewById<ImageView>(R.id.iv_icon)
        val tvStatus = root.findViewById<TextView>(R.id.tv_status)
        val tvType = root.findViewById<TextView>(R.id.tv_type)
        visible(ivIcon)


        val red = getAliPayRed()


        if (red != null) {
            tvTitle.text = "¥" + RedUtils.getRealAmountByTwo(red.amount)
            // Only wallet transfers (content type JxWalletTransfer) get the type label; others
            // keep what the layout holds.
            if (isMoTransfer()) {
                tvType.text = "钱包转账"
            }
            // A transfer waiting to be taken (status 0) has the bright bubble; a taken, returned or
            // expired one has the faded bubble and says which.
            if (red.status == 0) bubbleView.setBackgroundResource(if (isSelf()) {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_to else R.drawable.layer_transfer_to

            } else {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_from else R.drawable.layer_transfer_from
            }) else bubbleView.setBackgroundResource(if (isSelf()) {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_has_to else R.drawable.layer_transfer_has_to
            } else {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_has_from else R.drawable.layer_transfer_has_from
            })
            // Status 1 shows received, 7 expired and any other non-zero value refunded; status 0
            // leaves the label empty.
            tvStatus.text = when (red.status) {
                0 -> ""
                1 -> context.getString(R.string.red_received)
                7 -> context.getString(R.string.red_expired)
                else -> context.getString(R.string.red_refunded)
            }
        }
        // The root has no parent when inflated, so it gets layout params only once added here,
        // which is why its width is set afterwards.
        bubbleView.addView(root)
        // Taps act only in single conversations with a parsed payload. red is the value parsed at
        // bind time, so the status passed is the one seen when the bubble was drawn. context must
        // be an Activity here, or the cast throws.
        bubbleView.setOnClickListener {
            if (type == IMConversationType.Single && red != null) {
                // Wallet transfers open without a status callback, so only ordinary transfers
                // update this message when the wallet reports a change.
                if (isMoTransfer()) WalletClient.instance.openMoTransfer(context as Activity, red.orderNo, red.status)
                else WalletClient.instance.openSingTransfer(context as Activity, red.orderNo, red.status, true) { makeRedCallBack(it) }
            }
        }

        //限制大小 避免自适应父布局大小
        root.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }


    private fun makeRedCallBack(status: Int) {
        Mloger.e("------------$status")
        val aliPayRed = getAliPayRed()
        // An unchanged status returns early with no write or refresh; for example, stored 0 and
        // reported 1 sets status 1 and saves it.
        if (aliPayRed != null && status == aliPayRed.status) {
            return
        }

        if (aliPayRed != null) aliPayRed.status = status
        sendRedNor(aliPayRed)
    }


    // 更新转账消息内容并刷新聊天
    private fun sendRedNor(red: MsgTransfer?) {
        Mloger.e("$red")
        // message.msg and the database row for dbId get the same new JSON before the refresh event
        // is posted.
        message?.msg = JsonUtils.getJsonStr(red!!)
        val messageManager = IMManagerExt.getInstance().messageManager
        val dbId = message?.dbId!!
        messageManager.updateMessageInfo(
            dbId,
            null,
            null,
            message?.msg
        )
        EventBusUtils.post(EventChatRefreshData(message))
    }


    /**
     * Builds a new MsgTransfer from message.msg on each call, or returns null if msg is empty or
     * the JSON fails to parse.
     */
    fun getAliPayRed(): MsgTransfer? {
        val msg = message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson(msg, MsgTransfer::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }


    /**
     * The transfer kind comes only from the message content type, not from the payload.
     */
    private fun isMoTransfer(): Boolean {
        return message?.contentType == IMElemType.JxWalletTransfer
    }


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

}
