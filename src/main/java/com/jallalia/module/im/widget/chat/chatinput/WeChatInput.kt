package com.jallalia.module.im.widget.chat.chatinput

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jallalia.lib.extend.gone

/**
 * The chat's input row (the text box and its buttons, laid out in activity_chat).
 */
class WeChatInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Hides the input, then calls onHidden (e.g. to show a bar in its place).
     */
    fun onHideViewListener(onHidden: () -> Unit) {
        gone()
        onHidden()
    }
}
