package com.jallalia.module.im.dapter.chat.base

import android.view.View
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage

/**
 * Base of the received and sent message rows: the message binds its header and bubble, and a long
 * press on the bubble opens the message menu. Messages that handle long presses themselves (text
 * selection, voice) replace that listener while binding. A received message drawn on the chat
 * screen counts as seen, so its read mark and clear timer are started.
 */
abstract class BaseFromToItemViewDelegate : BaseChatItemViewDelegate() {

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        showLongPressDialog(holder.getView<View>(R.id.rl_msg), t)
        t.show(holder)
        if (!t.isSelf) {
            t.startTimerDown()
        }
    }
}
