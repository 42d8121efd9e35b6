package com.jallalia.module.im.dapter.chat.base

import android.view.View
import android.widget.CheckBox
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatActivitySelectedCountTitle

/**
 * Base of the received and sent message rows: the message binds its header and bubble, and a long
 * press on the bubble opens the message menu. Messages that handle long presses themselves (text
 * selection, voice) replace that listener while binding. A received message drawn on the chat
 * screen counts as seen, so its read mark and clear timer are started. While the chat selects
 * messages, the row's check (cb_sel) marks it (multSel) and the title counts the marked rows.
 */
abstract class BaseFromToItemViewDelegate : BaseChatItemViewDelegate() {

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
        super.convert(holder, t, position)
        showLongPressDialog(holder.getView<View>(R.id.rl_msg), t)
        t.show(holder)
        if (!t.isSelf) {
            t.startTimerDown()
        }
        val chat = holder.convertView.context as? ChatActivity ?: return
        val sel = holder.getView<CheckBox>(R.id.cb_sel)
        sel.setOnCheckedChangeListener(null)
        sel.isChecked = t.multSel
        sel.visibility = if (chat.adapter.isShowSel) View.VISIBLE else View.GONE
        sel.setOnCheckedChangeListener { _, checked ->
            t.multSel = checked
            ChatActivitySelectedCountTitle(chat)(chat.mDatas.count { it.multSel })
        }
    }
}
