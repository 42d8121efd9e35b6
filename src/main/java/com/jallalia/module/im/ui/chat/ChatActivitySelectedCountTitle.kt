/*
 * Shows the multi-select count in the chat title by formatting the number, as a string, into
 * im_already_select_count.
 */
package com.jallalia.module.im.ui.chat

import android.widget.TextView
import com.jallalia.module.im.R

internal class ChatActivitySelectedCountTitle(
    private val activity: ChatActivity,
) : (Int) -> Unit {

    override fun invoke(count: Int) {
        activity.findViewById<TextView>(R.id.tv_chat_title).text =
            activity.getString(R.string.im_already_select_count, count.toString())
    }
}
