/*
 * Builds the list row for a forwarded item that is itself a bundle of forwarded messages.
 * obtainView inflates the merge card layout, decodes the child's JSON payload into MsgMerge, and
 * fills the title and summary text from it. The gray bubble and text colors are applied whether or
 * not decoding succeeds, so an empty or malformed payload still gives a styled but blank card.
 * Only a decoded payload gets a click handler, which opens MergeMsgActivity on the nested bundle
 * and passes along the adapter's messageId.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.ui.chat.MergeMsgActivity

import org.jetbrains.anko.textColor

/**
 * Merged-message item that itself contains a forwarded chat history.
 */
class MergeMergeMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(
        adapter: MergeMsgAdapter,
        parentView: View,
        position: Int
    ): View {
        val inflater = LayoutInflater.from(parentView.context)
        // Passing the parent with attachToRoot false takes the layout params from the FrameLayout
        // but leaves adding the row to the caller. The cast throws if the parent is not a
        // FrameLayout.
        val view = inflater.inflate(R.layout.item_msg_merge, parentView as FrameLayout, false)
        val tvTitle = view.findViewById<QDQQFaceView>(R.id.tv_title)
        val tvContent = view.findViewById<QDQQFaceView>(R.id.tv_content)
        val json = msgMergeChild.msg
        val msg: MsgMerge? = if (!TextUtils.isEmpty(json)) {
            try {
                JsonUtils.getDefaultGson().fromJson(json, MsgMerge::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        val tvChatHistory = view.findViewById<TextView>(R.id.tv_chat_history)
        EmojixUtils.wrapView(tvTitle)
        EmojixUtils.wrapView(tvContent)
        view.setBackgroundResource(R.drawable.chat_from_bubble_gray)
        tvContent.setTextColor(ContextCompat.getColor(parentView.context, R.color.gray_768196))
        tvChatHistory.textColor = ContextCompat.getColor(parentView.context, R.color.gray_768196)
        if (msg != null) {
            tvTitle.text = msg.title
            tvContent.text = msg.content
            view.setOnClickListener {
                MergeMsgActivity.go(parentView.context, msg, adapter.messageId, 0)
            }
        }
        return view
    }
}
