/*
 * Plain text chat message: the body is both its summary and its shown text, rendered in an
 * AutoLinkTextView with emoji support and URL and phone links. The String constructor builds an
 * outgoing self-sent Text message stamped with server time, which StampTextMessage reuses.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView

open class TextMessage : SelectableMessage {
	constructor(message: IMBeanMessage):super() {
		setMessage(message)
	}

	constructor(msg: String):super() {
		setMessage(IMBeanMessage())
		message?.msg = msg
		message?.contentType = IMElemType.Text
		message?.isSelf = true
		message?.createTime = TimeUtils.getServerMillis()
	}

	override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
		val containerView = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
		val tvMsg = containerView.findViewById<View>(R.id.tv_msg) as AutoLinkTextView
		EmojixUtils.wrapView(tvMsg)
		tvMsg.isDestroy(false)
		tvMsg.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
		tvMsg.setText(summary, TextView.BufferType.SPANNABLE)
		bubbleView.addView(tvMsg)
		// The bubble takes clicks while the text view gives up click and long click and mirrors
		// the bubble's pressed state, so touches on the text act on the bubble.
		bubbleView.isClickable = true
		tvMsg.isClickable = false
		tvMsg.isLongClickable = false
		tvMsg.isDuplicateParentStateEnabled = true
		tvMsg.setAutoLinkOnClickListener { autoLinkMode, matchedText -> }
		dealWithLongClick(tvMsg, bubbleView, summary, false)
		initTimerClear(holder)
	}


	override fun getSummary(): String {
		// A null message or body gives an empty string, so the shown text is never null.
		return message?.msg ?: ""
	}

	override fun getSummaryFull(): String {
		return summary
	}
}
