package com.jallalia.module.im.dapter.chat.base

import android.view.View
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.utlis.ViratorUtils

/**
 * Base of every row delegate of the chat list. Subclasses give the layout and the messages they
 * draw; convert binds nothing by itself, so marker rows can use it as is.
 */
abstract class BaseChatItemViewDelegate : ItemViewDelegate<BaseMessage> {

    override fun convert(holder: ViewHolder, t: BaseMessage, position: Int) {
    }

    /**
     * A long press on view opens the message menu at the last touch point of the chat screen.
     */
    protected fun showLongPressDialog(view: View?, t: BaseMessage) {
        view?.setOnLongClickListener {
            val context = it.context
            if (context is ChatActivity) {
                ViratorUtils.oneShot(context)
                ChatLongPopup(context, t, context.point, false)
            }
            true
        }
    }
}
