/*
 * Renders a forwarded link share as an icon-and-title row. obtainView inflates item_merge_url_msg
 * and decodes the child's JSON into MsgShare. When decoding succeeds, it loads the icon through
 * ImageLoader, sets the title, and makes the row open the link through ShareMessage.makeWebLink.
 * When the payload is empty or malformed, the inflated layout is returned with its default
 * contents and no click handler.
 */
package com.jallalia.module.im.model.mergemsg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.model.ShareMessage

/**
 * Merged-message item showing a shared web link.
 */
class MergeUrlMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(
        adapter: MergeMsgAdapter,
        parentView: View,
        position: Int
    ): View {
        // Inflating with a null root drops the layout_ attributes on the layout's root, so the
        // list container decides the row's size.
        val view = LayoutInflater.from(parentView.context).inflate(R.layout.item_merge_url_msg, null)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val json = msgMergeChild.msg
        val msg: MsgShare? = if (!TextUtils.isEmpty(json)) {
            try {
                JsonUtils.getDefaultGson().fromJson(json, MsgShare::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        msg?.also { share ->
            ImageLoader.with()
                .url(share.mi)
                .into(ivIcon)

            tvTitle.text = share.mt.toString()
            view.setOnClickListener {
                ShareMessage.makeWebLink(share, parentView.context, false)
            }
        }

        return view
    }
}
