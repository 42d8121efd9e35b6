/*
 * Models a forwarded chat-record message whose msg holds MsgMerge JSON. showMessage parses it
 * once, binds title and content into face-capable text views, picks a card background by isSelf
 * and, only when parsing succeeds, opens MergeMsgActivity on tap with the record and the message
 * serverId. Both summaries give a fixed chat-record label.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.MergeMsgActivity
import com.jallalia.utlis.Utils

/**
 * 聊天记录
 */
class MergeMessage : BaseMessage {

    constructor( message: IMBeanMessage) {
        this.message = message
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // attachToRoot false, so the view is attached only by the addView call after the
        // background is set.
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_merge, bubbleView,false)
        val tvTitle = view.findViewById<QDQQFaceView>(R.id.tv_title)
        val tvContent = view.findViewById<QDQQFaceView>(R.id.tv_content)
        val merge = merge
        merge?.let {
            tvTitle.text = it.title
            tvContent.text = it.content
            // serverId is read when the bubble is clicked, not when it is bound.
            bubbleView.setOnClickListener {
                MergeMsgActivity.go(context, merge, message?.serverId!!, 0)
            }
        }
        bubbleView.setBackgroundResource(if (isSelf) R.drawable.layer_card_to else R.drawable.layer_card_from)
        bubbleView.addView(view)

        initTimerClear(holder)
    }

     val merge: MsgMerge?
        get() {
            // Nothing is cached; an empty msg or a failed Gson parse gives null.
            val content = message?.msg
            var contentData: MsgMerge? = null
            if (!TextUtils.isEmpty(content)) {
                try {
                    contentData = JsonUtils.getDefaultGson().fromJson(content, MsgMerge::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return contentData
        }


    override fun getSummary(): String
        = Utils.getContext()!!.getString(R.string.im_chat_record)

    /**
     * summary is Kotlin's property form of getSummary(), so both return the same label.
     */
    override fun getSummaryFull(): String
        = summary
}
