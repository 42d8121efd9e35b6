/*
 * Shows an Alipay red-packet chat message and handles tapping it, keeping the packet as
 * MsgAliPayRed JSON in message.msg. getAliPayRed parses that JSON again on every call. showMessage
 * draws the bubble from the packet's status. A tap runs openRed, which asks the server for the
 * packet and opens one of three activities. Status changes come from the server reply or from the
 * redStatus callback, and both go through sendRedNor. sendRedNor writes the JSON back into msg,
 * updates the database row and posts a refresh event, so the next render shows the new status.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.AliPayRedClient
import com.jallalia.lib.red.bean.isOpened
import com.jallalia.lib.red.bean.toReadStatus
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.AliPaySocketApi
import com.jallalia.lib.red.ui.wallet.red.AliPayRedOpenDialogActivity
import com.jallalia.lib.red.ui.wallet.red.SingleAliRedInfoActivity
import com.jallalia.lib.red.ui.wallet.red.SingleAliRedInfoSenderActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 支付宝红包消息
 */
class AliPayRedMessage : BaseMessage, PacketRedStatusBack {
    /**
     * Set by showMessage to the context of the most recent render.
     */
    private var context: Context? = null

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds an outgoing packet message: the packet is turned into JSON, marked as sent by the
     * current user and stamped with server time.
     */
    constructor(
        title: String,
        no: String,
        type: Int? = null,
        amount: Int? = null
    ) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(
            MsgAliPayRed(
                no,
                title,
                0,
                type, amount
            )
        )
        message?.contentType = IMElemType.ALI_PAY_RED
        // Falls back to 0 when no user id is available.
        message?.contactId = UserInfoUtils.getInstance().userId ?: 0
        message?.isSelf = true // 要区分样式
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummaryFull(): String {
        // Returns the summary resource followed by the title, or the resource alone when msg is
        // empty or not valid JSON; getSummary builds the same string.
        return Utils.getContext().getString(R.string.im_summary_red) + (getAliPayRed()?.title ?: "")
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_red) + (getAliPayRed()?.title ?: "")
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        val tvType = view.findViewById<TextView>(R.id.tv_type)
        val tvAmount = view.findViewById<TextView>(R.id.tv_amount)
        tvType.text = "支付宝红包"

        // 红包数据填充布局
        val bNewRed = getAliPayRed()
        if (bNewRed != null) {
            view.alpha = 1f
            // Own messages and received messages use different backgrounds, both for open and for
            // finished packets.
            val panelBgResID =
                if (isSelf) R.drawable.layer_red_to else R.drawable.layer_red_from

            val hasReceivedBgResID =
                if (isSelf) R.drawable.layer_red_has_to else R.drawable.layer_mo_red_has_from

            // The amount view is hidden for every status.
            tvAmount.gone()
            tvTitle.text = bNewRed.title
            tvStatus.visibility = View.VISIBLE

            // 1.可以领取 2.已领取 3.已过期
            when (bNewRed.status) {
                1 -> {
                    ivIcon.setImageResource(R.drawable.icon_msg_red)
                    ivIcon.alpha = 1f
                    tvStatus.text = Utils.getContext().getString(R.string.im_receive_red)

                    bubbleView.setBackgroundResource(panelBgResID)
                    tvStatus.visibility = View.GONE
                }
                2 -> {
                    ivIcon.setImageResource(R.drawable.icon_msg_red_open)
                    ivIcon.alpha = .5f
                    tvStatus.text = "已被领取"
                    bubbleView.setBackgroundResource(hasReceivedBgResID)
                }
                3 -> {
                    ivIcon.setImageResource(R.drawable.icon_msg_red)
                    ivIcon.alpha = .5f
                    tvStatus.text = "已过期"
                    bubbleView.setBackgroundResource(hasReceivedBgResID)
                }
                else -> {
                }
            }

            // Tapping the bubble opens the packet (openRed).
            bubbleView.setOnClickListener { openRed(bNewRed) }
        }

        // Width must be set after addView: the view is inflated with a null root, so its
        // layoutParams only exist once the bubble adds it.
        bubbleView.addView(view)
        view.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * 点击红包：查询红包详情，发送者看详情，已领取的看领取详情，其余打开红包
     */
    private fun openRed(red: MsgAliPayRed?) {
        Mloger.d("与民同语红包： openRed ${message?.contentType}")
        // Without a packet number nothing is queried.
        val no = red?.no ?: return
        // The query is async, and both callbacks go back to the main thread through
        // mLaunchJob(mMain) before touching UI.
        AliPaySocketApi.queryRedInfo(no).setOnSuss { info, _ ->
            mLaunchJob(mMain) {
                val activity = ActivityUtils.getTopActivity()
                // A missing reply or no foreground activity drops the tap silently.
                if (info == null || activity == null) return@mLaunchJob
                info.orderNo = no
                // If the server status differs from the local one, the local copy is updated
                // first; for example local 1 with server 2 rewrites msg and the database and
                // refreshes the chat.
                if (info.status != red.status) sendRedNor(red.apply { status = info.status })
                // The sender check comes first, so the sender always gets the sender detail page
                // even once the packet is opened. Other users see the receive details if the
                // packet is opened, and otherwise the open dialog.
                when {
                    info.senderInfo.id == UserInfoUtils.getInstance().userId -> SingleAliRedInfoSenderActivity.go(activity, info)
                    info.toReadStatus.isOpened() -> SingleAliRedInfoActivity.go(activity, info)
                    else -> {
                        // Registered before the dialog opens so that the result of opening reaches
                        // redStatus on this message.
                        AliPayRedClient.setPacketRedStatusListener(this@AliPayRedMessage)
                        AliPayRedOpenDialogActivity.go(activity, info)
                    }
                }
            }
        }.setOnFail { _, msg, _ -> mLaunchJob(mMain) { ToastUtil.showShort(msg) } }
    }

    /** 打开红包的结果写回消息 */
    override fun redStatus(redNo: String, status: Int) {
        // Re-reads the packet from msg, applies the new status and saves it through sendRedNor.
        getAliPayRed()?.let { sendRedNor(it.apply { this.status = status }) }
    }

    /**
     * 将红包数据写回消息并更新数据库，然后刷新聊天
     */
    private fun sendRedNor(red: MsgAliPayRed?) {
        LogUtil.e("sendRedNor $red")
        // msg is replaced before the update call so that the stored row gets the new JSON; besides
        // dbId, only the msg argument is non-null.
        message?.msg = JsonUtils.getJsonStr(red!!)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            message?.dbId!!, null, null, message?.msg,
            null, null, null, null, null, null,
            null, null, null, null
        )
        // The refresh event makes the chat re-render, so showMessage picks up the new status.
        EventBusUtils.post(EventChatRefreshData(message))
    }

    /**
     * 获取红包数据
     */
    private fun getAliPayRed(): MsgAliPayRed? {
        // Returns null for empty or malformed JSON, printing the parse error instead of throwing.
        // Changes to the returned object last only if passed to sendRedNor.
        var bNewRed: MsgAliPayRed? = null
        val content = message?.msg
        if (!TextUtils.isEmpty(content)) {
            try {
                bNewRed = JsonUtils.getDefaultGson().fromJson(content, MsgAliPayRed::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bNewRed
    }
}
