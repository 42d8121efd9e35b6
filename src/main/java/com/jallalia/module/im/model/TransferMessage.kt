/*
 * Renders a money-transfer chat bubble from a MsgTransfer stored as JSON in message.msg.
 * showMessage parses it with getAliPayRed, picks the bubble background from the status and from
 * whether this user sent it, and writes a status label. makeRedCallBack and sendRedNor form the
 * update path. A changed status is written into the JSON, saved by database id and announced with
 * EventChatRefreshData so the chat redraws.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

class TransferMessage(message: IMBeanMessage) : BaseMessage() {

    /**
     * Set from the latest showMessage call.
     */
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


    /**
     * Yields an empty string whether or not the payload parses.
     */
    override fun getSummary(): String {
        val red = getAliPayRed()
        return if (red != null) {
            ""
        } else {
            ""
        }
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_msg_transfer, null)
        val tvTitle = root.findViewById<TextView>(R.id.tv_title)
        val ivIcon = root.findViewById<ImageView>(R.id.iv_icon)
        val tvStatus = root.findViewById<TextView>(R.id.tv_status)
        val red = getAliPayRed()
        if (red != null) {
            // Status 0 (waiting to be taken) has the bright bubble; any other the faded one.
            if (red.status == 0) bubbleView.setBackgroundResource(if (isSelf()) R.drawable.layer_transfer_to else R.drawable.layer_transfer_from)
            else bubbleView.setBackgroundResource(if (isSelf()) R.drawable.layer_transfer_has_to else R.drawable.layer_transfer_has_from)
            // Status 1 shows received, 7 expired and any other non-zero value refunded; for
            // example, status 3 gets the faded bubble and the refunded text.
            tvStatus.text = when (red.status) {
                0 -> ""
                1 -> context.getString(R.string.red_received)
                7 -> context.getString(R.string.red_expired)
                else -> context.getString(R.string.red_refunded)
            }
        }
        // The root is inflated without a parent, so it gets layout params only once added here,
        // which is why its width is set afterwards.
        bubbleView.addView(root)
        bubbleView.setOnClickListener {
        }

        //限制大小 避免自适应父布局大小
        root.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }

    private fun makeRedCallBack(status: Int) {
        LogUtil.e("------------$status")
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
        LogUtil.e("$red")
        // The JSON goes into message.msg before saving, so this object and the database row hold
        // the same payload.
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
     * Parses message.msg into a new MsgTransfer on each call; returns null when msg is empty or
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


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }


}
