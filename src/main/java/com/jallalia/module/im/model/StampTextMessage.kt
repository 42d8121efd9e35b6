/*
 * Shows a stamp message as text with a leading icon: the no-argument constructor builds a text
 * message from a fixed string, and showMessage lets TextMessage build the bubble first.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class StampTextMessage : TextMessage {
	constructor(msg: IMBeanMessage) : super(msg)
	constructor() : super(" 戳一戳，快来聊天") {
		// Runs after the TextMessage String constructor, so it replaces the Text content type set
		// there with Stamp.
		message?.contentType = IMElemType.Stamp
	}

	override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
		super.showMessage(bubbleView, context, holder)
		// Looked up only after super.showMessage has inflated and added the text view.
		val tvMsg = holder.getView<TextView>(R.id.tv_msg)
		tvMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_icon_chuoyichuo, 0, 0, 0)
	}
}
