/*
 * Renders a customer-service auto reply as a title above rows of tappable option chips. getCard
 * parses the message JSON into a CSAutoContent on each call. getIntro picks the summary text from
 * the isFirst flag and the user's VIP state. showMessage sets the tag and title the same way and
 * passes each data entry to addFloatText. addFloatText places the entries two per row. Tapping a
 * chip posts an EventCSKeyAuto carrying the entry's original text, so the chat screen can send it
 * as the next keyword.
 */
package com.jallalia.module.im.model.customerservice

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.EventCSKeyAuto
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

/**
 * 自动回复
 */
open class CSAutoMessage : BaseMessage {

	constructor(message: IMBeanMessage) {
		this.message = message
	}

	override fun getSummary(): String
		= getIntro()

	override fun getSummaryFull(): String
		= getIntro()

	private fun getIntro(): String{
		// First reply: empty for VIP users, otherwise the first-auto text. Later replies get the
		// no-keyword text. An empty or unparsable body gives "".
		return getCard()?.let {
			if (it.isFirst) {
				if (UserInfoUtils.getInstance().isVip()) ""
				else Utils.getContext().getString(R.string.txt_cs_first_auto)
			} else {
				Utils.getContext().getString(R.string.txt_cs_auto_key_not)
			}
		} ?: ""
	}

	/**
	 * 获取自动回复的内容
	 */
	fun getCard(): CSAutoContent? {
		var bean: CSAutoContent? = null
		if (message?.msg?.isNotEmpty() == true) {
			try {
				val gson = JsonUtils.getDefaultGson()
				bean = gson.fromJson<CSAutoContent>(message?.msg, CSAutoContent::class.java)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return bean
	}

	override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
		var view = LayoutInflater.from(context)
			.inflate(R.layout.item_msg_cs_auto, null)
		var tvTitle: TextView = view.findViewById(R.id.tv_title)
		var llFlow: LinearLayout = view.findViewById(R.id.ll_flow)
        getCard()?.let {
			// The tag is shown only for the first reply under Simplified Chinese; for other
			// locales it is made visible and then hidden again.
			if (it.isFirst) {
				view.findViewById<TextView>(R.id.tv_tag)?.visible()
				// Same rule as getIntro, so the summary and the card title match.
				tvTitle.text = if (UserInfoUtils.getInstance().isVip()) "" else Utils.getContext().getString(R.string.txt_cs_first_auto)
				if(!IntlUtils.isSimplifiedChinese()){//非中文
                    view.findViewById<TextView>(R.id.tv_tag)?.gone()
                }
			}else{
                view.findViewById<TextView>(R.id.tv_tag)?.gone()
				tvTitle.setText(R.string.txt_cs_auto_key_not)
			}

			// Each index is passed on because addFloatText uses its parity to pair entries into
			// rows.
			it.data.forEachIndexed { index, s ->
				addFloatText(llFlow, s, index)
			}
		}
		bubbleView.addView(view)
	}

	/**
	 * 添加浮钮
	 */
	private fun addFloatText(llParent: LinearLayout, text: String, position: Int) {
		// Even positions open a new row and odd positions join the last row. For example, three
		// entries give row one [0, 1] and row two [2].
		val old = position % 2 == 0
		val textView = TextView(llParent.context)
		textView.setBackgroundResource(R.drawable.rect_green_00ab78_stroke1_round100)
		textView.setTextColor(ContextCompat.getColor(llParent.context, R.color.green_00ab78))
		var txt = text
		// The VIP suffix only changes the displayed label; the click below still posts the
		// unmodified text.
		if ("人工客服" == text && UserInfoUtils.getInstance().isVip()) {
			txt = "$text(会员优先服务)"
		}else if ("Customer service" == text && UserInfoUtils.getInstance().isVip()) {
			txt = "$text(VIP priority)"
		}
		textView.text = txt
		textView.maxLines = 1
		textView.ellipsize = TextUtils.TruncateAt.END
		val paddingw = DensityUtil.dp2px(llParent.context, 12)
		val paddingh = DensityUtil.dp2px(llParent.context, 10)
		textView.setPadding(paddingw, paddingh, paddingw, paddingh)
		// Posts the original entry text, without any VIP suffix, so the receiver sees the plain
		// keyword.
		textView.setOnClickListener {
			EventBusUtils.post(EventCSKeyAuto(text))
		}

		// 底层线性容器
		val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		// Only the second chip in a row gets a 10dp left gap from its partner. Every chip gets a
		// 10dp top gap.
		if (!old) {
			params.leftMargin = paddingh
		}
		params.topMargin = paddingh
		textView.layoutParams = params

		if (old) {
			val lineLayout: LinearLayout? = LinearLayout(llParent.context)
			lineLayout?.orientation = LinearLayout.HORIZONTAL
			lineLayout?.addView(textView)
			llParent.addView(lineLayout)
		} else {
			// An odd entry is shown only if llParent's last child is a LinearLayout; otherwise the
			// chip is never added.
			if (llParent.childCount > 0) {
				val recentLayout = llParent.getChildAt(llParent.childCount - 1)
				if (recentLayout is LinearLayout) {
                    recentLayout?.addView(textView)
                }
			}
		}
	}
}
