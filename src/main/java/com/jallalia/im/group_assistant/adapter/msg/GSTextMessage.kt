package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/**
 * A record of a text, picture, video or card send: the text itself, or what kind of message it was
 * (a card with the person's name).
 */
class GSTextMessage(data: BeanGSMessage) : GSBaseMessage(data) {

    override fun getLayoutId(): Int = R.layout.item_gs_msg_text

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        val content = runCatching { JsonParser.parseString(message.content).asJsonObject }.getOrNull()
        fun field(name: String) = content?.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
        view.findViewById<TextView>(R.id.tv_gs_content).text = when (message.elemType) {
            IMElemType.TextNew.type -> field("content")
            IMElemType.ImageNew.type -> context.getString(R.string.im_gs_kind_picture)
            IMElemType.Video.type -> context.getString(R.string.im_gs_kind_video)
            IMElemType.Card.type -> context.getString(R.string.im_gs_kind_card, field("nickname"))
            else -> message.content
        }
    }
}
