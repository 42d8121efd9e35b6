/*
 * On the first layout pass, shows a reply preview in the chat bottom bar for a message passed in
 * the intent, then detaches itself.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.view.ViewTreeObserver
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.view.ChatBottomView

class ShowReplyFromGroupListener(private val newIntent: Intent, private val activity: ChatActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        newIntent.getSerializableExtra("msg_from_group")?.let {
            if (it is IMBeanMessage) {
                activity.findViewById<ChatBottomView>(R.id.flt_chat).showReply(it, true)
            }
        }
        //不再触发onGlobalLayout
        activity.findViewById<ChatBottomView>(R.id.flt_chat).viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
