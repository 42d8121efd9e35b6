/*
 * Shows a text message that mentions a user, stored in message.msg as MsgAt JSON holding the text
 * and the mentioned user id. atText parses that JSON again on each access, and the summaries and
 * showMessage read it from there. Rendering puts the text in an AutoLinkTextView with URL and
 * phone linking. When the content has a bigUrl that is not yet downloaded, a "load more" prompt is
 * added, and tapping it asks MessageTextManager to update the full content.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.Utils

/**
 * AT文本消息
 */
class AtTextMessage : SelectableMessage {
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * @param msg 消息内容
     * @param userId 被@的人
     * @param extra 扩展信息
     */
    constructor(msg: String, userId: String, extra: String) {
        message = IMBeanMessage()
        // Every "-1" substring is removed from the user id before it is serialized.
        message?.msg = JsonUtils.getJsonStr(MsgAt(msg, userId.replace("-1", "")))
        message?.contentType = IMElemType.At
        message?.isSelf = true
        message?.extra = extra
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
        val autoTv = view.findViewById<AutoLinkTextView>(R.id.tv_msg)
        EmojixUtils.wrapView(autoTv)
        autoTv.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        // Parsed once per render; if parsing fails, aimMsg is null and the text views get null
        // content.
        val aimMsg = atText
        setBubbleTextColor(autoTv)
        if (!TextUtils.isEmpty(aimMsg?.bigUrl)) {
            // The truncated form is shown when isDown is null or false. For example, with bigUrl
            // set and isDown null, the text becomes content, a newline, then the load-more prompt.
            if (aimMsg?.isDown == null || aimMsg != null && aimMsg.isDown == false) {
                autoTv.setText(
                    aimMsg?.content + "\n" + Utils.getContext()
                        .getString(R.string.im_click_to_load_more),
                    Utils.getContext().getString(R.string.im_click_to_load_more),
                    TextView.BufferType.SPANNABLE
                )
                autoTv.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                // The text view is clickable only in this truncated branch.
                autoTv.setClickable(true)
            } else {
                autoTv.setText(aimMsg?.content, TextView.BufferType.SPANNABLE)
                autoTv.setClickable(false)
            }
        } else {
            autoTv.setText(aimMsg?.content, TextView.BufferType.SPANNABLE)
            autoTv.setClickable(false)
        }
        bubbleView.addView(view)
        // The bubble takes the clicks. The text mirrors its pressed state and does not take long
        // clicks, and link taps go to an empty listener.
        bubbleView.setClickable(true)
        autoTv.setLongClickable(false)
        autoTv.setDuplicateParentStateEnabled(true)
        autoTv.setAutoLinkOnClickListener { _, _ -> }
        // Long-click handling is attached to the bubble with the parsed content as the text.
        dealWithLongClick(autoTv, bubbleView, aimMsg?.content, false)
        initTimerClear(holder)
    }

    override fun getSummary(): String {
        // Empty string when msg is missing or malformed; getSummaryFull returns the same value.
        val aimMsg = atText
        return aimMsg?.content ?: ""
    }

    override fun getSummaryFull(): String {
        return summary
    }

    val atText: MsgAt?
        get() {
            var mMsgAt: MsgAt? = null
            val content = message?.msg
            if (!TextUtils.isEmpty(content)) {
                try {
                    mMsgAt = JsonUtils.getDefaultGson().fromJson(content, MsgAt::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return mMsgAt
        }
}
