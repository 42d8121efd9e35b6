/*
 * Renders a forwarded text entry as a link-aware text view. obtainView inflates the text layout,
 * styles it, turns on URL and phone detection, and sets the string chosen by getTextContent.
 * getTextContent decides by the child's content type: plain Text uses the raw msg unchanged, while
 * TextNew and At payloads are decoded from JSON into MsgText or MsgAt and their content is read
 * out.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView

import org.jetbrains.anko.textColor

/**
 * Merged-message item showing plain, new-style or @ text.
 */
class MergeTextMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(
        adapter: MergeMsgAdapter,
        parentView: View,
        position: Int
    ): View {
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.item_msg_text, null)
        // The cast assumes that the root of item_msg_text is an AutoLinkTextView, and it throws
        // ClassCastException if it is not.
        view as AutoLinkTextView
        EmojixUtils.wrapView(view)
        view.setPadding(0, 0, 0, 0)
        view.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        view.textSize = 16f
        view.textColor = ContextCompat.getColor(parentView.context, R.color.gray_23242B)
        view.text = getTextContent()
        return view
    }

    /**
     * This returns null only when a Text entry's msg is null. An empty or unparseable TextNew or
     * At payload, a null content field, or any other content type all give an empty string.
     */
    private fun getTextContent(): String? {
        if (msgMergeChild.contentType == IMElemType.Text) {
            return msgMergeChild.msg
        } else if (msgMergeChild.contentType == IMElemType.TextNew) {
            val json = msgMergeChild.msg
            // A null or empty payload skips parsing, and a malformed one is logged and treated as
            // null, so the row shows empty text instead of crashing.
            val msgText: MsgText? = if (!TextUtils.isEmpty(json)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(json, MsgText::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            return msgText?.content ?: ""
        } else if (msgMergeChild.contentType == IMElemType.At) {
            val json = msgMergeChild.msg
            val msgAt: MsgAt? = if (!TextUtils.isEmpty(json)) {
                try {
                    JsonUtils.getDefaultGson().fromJson(json, MsgAt::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            return msgAt?.content ?: ""
        }
        return ""
    }
}
