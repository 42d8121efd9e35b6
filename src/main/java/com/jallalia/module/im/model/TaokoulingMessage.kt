/*
 * Renders a message whose JSON body describes a BeanTaokouling as a link card with picture, title
 * and intro, and tapping the bubble opens uiUrl through AroUtils.goWebActivity. The body is parsed
 * once in init and kept in mData, and a successfully parsed item is also passed to
 * SaveMoneyAccount.checkTaokoulingHasSale.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.Utils

class TaokoulingMessage(message: IMBeanMessage) : BaseMessage() {
	private var mData: BeanTaokouling?

	init {
		setMessage(message)
		val msg = message.msg
		var taokouling: BeanTaokouling? = null
		// Empty or malformed JSON leaves mData null; showMessage then adds the card with no
		// picture, text or click handler.
		if (!TextUtils.isEmpty(msg)) {
			try {
				taokouling = JsonUtils.getDefaultGson().fromJson(msg, BeanTaokouling::class.java)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		mData = taokouling
		if (taokouling != null) {
			SaveMoneyAccount.checkTaokoulingHasSale(taokouling)
		}
	}

	override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
		val containerView = LayoutInflater.from(context).inflate(R.layout.item_msg_tao_link, null)
		val tvTitle = containerView.findViewById<TextView>(R.id.tv_title)
		val tvIntro = containerView.findViewById<TextView>(R.id.tv_intro)
		val ivIcon = containerView.findViewById<ImageView>(R.id.iv_icon)

		mData?.run {
			// A missing itemInfo or pictUrl passes an empty URL to the loader.
			ImageLoader.with().url(itemInfo?.pictUrl ?: "").zoom().asRounded(5).into(ivIcon)
			tvTitle.text = uiTitle
			tvIntro.text = uiIntro
			bubbleView.setOnClickListener {
				AroUtils.goWebActivity(uiUrl)
			}
		}
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		bubbleView.addView(containerView, RelativeLayout.LayoutParams(-1, -2))
	}

	override fun getSummary(): String {
		return Utils.getContext().getString(R.string.im_summary_link)
	}
}
