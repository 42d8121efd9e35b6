/*
 * Callback that reveals the clt_sel selection bar; ChatActivitySelectionMode hands it to the chat
 * input when selection mode starts.
 */
package com.jallalia.module.im.ui.chat

import android.widget.LinearLayout
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R

internal class ChatActivitySelectionVisible(
    private val activity: ChatActivity,
) : () -> Unit {

    override fun invoke() {
        activity.findViewById<LinearLayout>(R.id.clt_sel).visible()
    }
}
