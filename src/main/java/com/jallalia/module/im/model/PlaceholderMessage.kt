package com.jallalia.module.im.model

import android.content.Context
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * A placeholder entry (PLACEHOLDER type): it only holds a place in the message list, so its bubble
 * stays empty and it has no summary.
 */
class PlaceholderMessage(message: IMBeanMessage) : BaseMessage() {

    init {
        this.message = message
    }

    override fun getSummary(): String = ""

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
    }
}
