/*
 * Builds a plain text row in code, with no layout inflation and no click handling. It shows the
 * im_version_update_hint string at 16sp in the standard text color.
 */
package com.jallalia.module.im.model.mergemsg

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.utlis.Utils

import org.jetbrains.anko.textColor

/**
 * Merged-message item for content types this version cannot display.
 */
class MergeUnsupportMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {
    override fun obtainView(
        adapter: MergeMsgAdapter,
        parentView: View,
        position: Int
    ): View {
        val view = AppCompatTextView(parentView.context)
        view.textSize = 16f
        // The hint string is read through the application context from Utils, not through the
        // parent's context.
        view.text = Utils.getContext().getString(R.string.im_version_update_hint)
        view.textColor = ContextCompat.getColor(parentView.context, R.color.gray_23242B)
        return view
    }
}
