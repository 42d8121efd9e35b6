package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import android.content.Context
import android.graphics.Point
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage

/**
 * The menu for a part of a message's text that the user selected: it copies that part.
 */
class SelectTextLongPopup(
    context: Context,
    private val selectText: String,
    point: Point,
    message: BaseMessage
) : AbstractLongClickPopup(context, message, point) {

    init {
        addAction(R.string.screens_copy) { copy(selectText) }
        show()
    }
}
