/*
 * Gives chat messages shared text-selection behaviour: a text view is made selectable through
 * SelectableTextHelper, and an anonymous listener records the current selection and opens one of
 * two popups. If the selection equals the whole content, a full-message popup opens, with a
 * vibration on long press. Otherwise a popup for the selected fragment opens, unless isDestroy is
 * set. The longClickPopup field blocks a second popup while one is held, and popup callbacks and
 * dismissal reset it.
 */
package com.jallalia.module.im.model

import android.graphics.Point
import android.view.View

import androidx.core.content.ContextCompat

import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.AbstractLongClickPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.ChatLongPopup
import com.jallalia.module.im.ui.chat.utils.chatlongpopup.SelectTextLongPopup
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.im.widget.selecttexthelper.OnTextSelectListener
import com.jallalia.module.im.widget.selecttexthelper.SelectableTextHelper
import com.jallalia.utlis.ViratorUtils

/**
 * 具有文本选择功能的消息基类
 */
abstract class SelectableMessage : BaseMessage() {

    /**
     * Null means no popup is held. While it is set, onPerformShow returns without opening another
     * popup.
     */
    private var longClickPopup: AbstractLongClickPopup? = null

    /**
     * @param isDestroy 是否销毁
     */
    protected fun dealWithLongClick(
        text: AutoLinkTextView,
        longClickTarget: View?,
        content: String?,
        isDestroy: Boolean,
        isChildMsg: Boolean = false
    ) {
        text.mSelectTextBackgroundColor = ContextCompat.getColor(text.context, R.color.green_00d394_40)
        SelectableTextHelper.setTextSelectable(text, longClickTarget, !isSelf, isDestroy, object : OnTextSelectListener {
            // Keeps the latest selection between callbacks. It starts empty, so a show before any
            // selection counts as partial unless content is itself empty.
            var selectText = ""
            override fun onTextSelected(content: CharSequence?, start: Int, end: Int) {
                selectText = content.toString()
                if (!isDestroy) {
                    // 选中文字的时候使选中文字背景改色
                    text.setSelection(start, end)
                }
            }

            override fun onPerformShow(point: Point, isLongClick: Boolean) {
                if (longClickPopup != null) return
                // Comparing with the full content decides between the whole-message popup and the
                // fragment popup.
                if (selectText == content) {
                    // 选中文字内容为全文
                    if (isLongClick) {
                        text.context?.let { ViratorUtils.oneShot(it) }
                    }
                    longClickPopup = ChatLongPopup(text.context, this@SelectableMessage, point, isChildMsg, content, 3).apply {
                        // These callbacks clear the field when the popup deletes or dismisses
                        // itself, so a later show can open a new popup.
                        delCallBack = { this@SelectableMessage.longClickPopup = null }
                        dismissCallBack = { this@SelectableMessage.longClickPopup = null }
                        withdrawCallBack = { }
                    }
                } else {
                    if (!isDestroy) {
                        // 选中了部分文字
                        longClickPopup = SelectTextLongPopup(
                            text.context,
                            selectText,
                            point,
                            this@SelectableMessage
                        ).apply {
                            dismissCallBack = { this@SelectableMessage.longClickPopup = null }
                        }
                    }
                }
            }

            override fun onPerformDismiss(isDrag: Boolean) {
                // After a drag, the highlight and the stored selection are kept. Otherwise the
                // highlight is cleared.
                if (!isDrag) {
                    text.setSelection(-1, -1)
                    if (isDestroy) {
                        // In isDestroy mode, the next show starts from an empty selection.
                        selectText = ""
                    }
                }
                longClickPopup?.dismissByServerId(message?.serverId)
                // Clearing the field lets the next onPerformShow open a new popup.
                longClickPopup = null
            }
        })
    }

}
