/*
 * Shows a customer-service keyword-reply card. The message text holds JSON for a BeanCSAuto, which
 * getCard parses again on every call. Both summaries use its title, and showMessage inflates a
 * card with its title and content.
 */
package com.jallalia.module.im.model.customerservice

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage

/**
 * 关键字回复卡片
 */
open class CSAutoKeyMessage : BaseMessage {
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Empty when the body is empty or fails to parse.
     */
    override fun getSummary(): String
        = getCard()?.title ?: ""

    override fun getSummaryFull(): String
        = getCard()?.title ?: ""

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        var view = LayoutInflater.from(context)
            .inflate(R.layout.item_msg_cs_auto_key, null)
        var tvTitle: TextView = view.findViewById(R.id.tv_title)
        var tvContent: TextView = view.findViewById(R.id.tv_content)
        // With no card, the inflated layout is still added with its default texts.
        getCard()?.let {
            tvTitle.text = it.title
            tvContent.text = it.content
        }
        bubbleView.addView(view)
    }

    /**
     * 获取自动回复的内容
     */
    fun getCard():BeanCSAuto?{
        var bean: BeanCSAuto? = null
        // The == true check treats a null msg as empty; on a parse failure the error is printed
        // and null is returned.
        if (message?.msg?.isNotEmpty() == true) {
            try {
                val gson = JsonUtils.getDefaultGson()
                bean = gson.fromJson<BeanCSAuto>(message?.msg, BeanCSAuto::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bean
    }
}
