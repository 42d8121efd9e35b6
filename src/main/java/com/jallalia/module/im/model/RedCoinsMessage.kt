/*
 * Represents a red packet chat message whose details live as JSON in the wrapped message's msg
 * field, either received or built locally for sending. getAliPayRed parses that JSON on each call,
 * and both showMessage and getSummaryFull depend on it. showMessage inflates the bubble, picks the
 * icon, status text and background from the packet status, and decides whether the amount is
 * shown. sendRedNor writes an updated packet back into msg, stores it by dbId and posts a refresh
 * event so the chat redraws.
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
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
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

class RedCoinsMessage : BaseMessage {
    /**
     * Holds the context from the most recent showMessage call; it stays null until the first
     * render.
     */
    private var context: Context? = null

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds an outgoing packet message for the current user: contactId falls back to 0 when no
     * user id is known, and the time comes from the server clock.
     */
    constructor(title: String, no: String, type: Int? = null, amount: Int? = null) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(MsgAliPayRed(no, title, 0, type, amount))
        message?.contentType = IMElemType.CoinsRed
        message?.contactId = UserInfoUtils.getInstance().userId ?: 0L
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    /**
     * When the payload is missing or cannot be parsed, the inflated view is still added and sized,
     * but its fields are left unfilled.
     */
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        val tvTitle = view.findViewById<View>(R.id.tv_title) as TextView
        val iv = view.findViewById<View>(R.id.iv_icon) as ImageView
        val tvStatus = view.findViewById<View>(R.id.tv_status) as TextView
        val tvType = view.findViewById<View>(R.id.tv_type) as TextView
        val tvAmount = view.findViewById<View>(R.id.tv_amount) as TextView
        val aliPayRed = getAliPayRed()
        if (aliPayRed != null) {
            // Own messages use the "to" backgrounds and others use "from", so the bubble points
            // toward the sender.
            val bgFroM = if (isSelf) R.drawable.layer_red_to else R.drawable.layer_red_from
            val bgOpenFroM = if (isSelf) R.drawable.layer_red_has_to else R.drawable.layer_red_has_from

            // The amount shows only in group chats whose cached group info has showRedAmount true;
            // single chats and groups with no cached info hide it.
            if (message?.type == IMConversationType.Group) {
                val imBeanGroup = IMGroupManager.getInstance().getGroupInfoById(message?.chatId)
                if (imBeanGroup?.showRedAmount?.toBoolean() == true) {
                    tvAmount.visible()
                } else {
                    tvAmount.gone()
                }
            } else {
                tvAmount.gone()
            }
            tvTitle.text = aliPayRed.title
            // Status 1 gets the full-opacity closed icon; 2 gets the open icon at half alpha; 3, 4
            // and 5 get their own texts; any other value, including 0, shows the expired text.
            if (aliPayRed.status == 1) {
                iv.setImageResource(R.drawable.icon_msg_red)
                iv.alpha = 1f
                tvStatus.text = Utils.getContext().getString(R.string.im_receive_red)
                bubbleView.setBackgroundResource(bgFroM)
            } else {
                iv.setImageResource(if (aliPayRed.status == 2) R.drawable.icon_msg_red_open else R.drawable.icon_msg_red)
                if (aliPayRed.status == 2) iv.alpha = 0.5f
                tvStatus.text =
                    if (aliPayRed.status == 2) Utils.getContext().getString(R.string.im_red_received) else if (aliPayRed.status == 3) Utils.getContext()
                        .getString(R.string.im_red_received_all) else if (aliPayRed.status == 4 || aliPayRed.status == 5) Utils.getContext()
                        .getString(R.string.im_red_unavailable_of_permission) else Utils.getContext().getString(R.string.im_red_expired)
                bubbleView.setBackgroundResource(bgOpenFroM)
            }
        }
        bubbleView.addView(view)
        // The listener captures aliPayRed as parsed at render time, so it does not see status
        // changes until the view is bound again.
        bubbleView.setOnClickListener {
            // Received packets, own packets or users without a prohibition may go on
            if (aliPayRed?.status == 2 || message?.isSelf!! || !ProhibitionUtils.prohibition) {
                if (type == IMConversationType.Single) {
                    if (isSelf) {
                        openRed(aliPayRed)
                    }
                }
            }
        }
        // The layout is inflated without a parent, so it has no layout params until addView
        // supplies them; sizing must therefore come after addView. The size is 256 by 95 dp.
        view.layoutParams.width =
            DensityUtil.dp2px(context, 256)
        view.layoutParams.height = DensityUtil.dp2px(context, 95)
        initTimerClear(holder)
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_red)
    }


    override fun getSummaryFull(): String {
        return "${Utils.getContext().getString(R.string.im_summary_red)}${getAliPayRed()?.title ?: ""}"
    }


    /**
     * Returns null both when msg is empty and when parsing throws, so callers cannot tell these
     * cases apart.
     */
    fun getAliPayRed(): MsgAliPayRed? {
        var bean: MsgAliPayRed? = null
        if (!TextUtils.isEmpty(message?.msg)) {
            try {
                bean = JsonUtils.getDefaultGson().fromJson(message?.msg, MsgAliPayRed::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bean
        }
        return null
    }

    private fun openRed(aliPayRed: MsgAliPayRed?) {
        when (type) {
            IMConversationType.Single -> {
            }
            else -> {
            }
        }
    }


    /**
     * Returns false regardless of the holder passed in.
     */
    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }



    private fun sendRedNor(aliPayRed: MsgAliPayRed?) {
        LogUtil.e(aliPayRed.toString())
        // Replaces the whole stored JSON with the given packet; only the id and this msg value are
        // passed to the update as non-null arguments.
        message?.msg = JsonUtils.getJsonStr(aliPayRed!!)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            message?.dbId!!, null, null, message?.msg, null, null, null, null,
            null, null, null, null, null, null
        )
        // Posting the refresh event after the database update lets listeners reload the stored
        // message with the new status.
        EventBusUtils.post(EventChatRefreshData(message))
    }

}
