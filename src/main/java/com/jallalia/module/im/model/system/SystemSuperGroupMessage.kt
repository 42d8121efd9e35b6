/*
 * Renders a fixed super-group-owner notice in a chat. It gives a resource-based summary and shows
 * a single line of sub-text-coloured, non-clickable text in the message view.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.extend.string

class SystemSuperGroupMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    override fun getSummary(): String
        = string(R.string.im_super_group_owner)

    private var textSize: Int = 0
    override fun showMessageText(text: BabushkaText, context: Context) {
        // The size comes from the SSmallTextSize theme attribute and is read only while the cached
        // value is still 0, with 12 px as the default. Later renders reuse it.
        if (textSize == 0) {
            val typedValue = TypedValue()
            val textSizeAttr = intArrayOf(R.attr.SSmallTextSize)
            val a = context.obtainStyledAttributes(typedValue.data, textSizeAttr)
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }

        text.visible()
        text.reset()
        text.setAutoBabushaText(string(R.string.im_super_group_owner_msg1)
                , textSize, R.color.theme_sub_text_color, false)
        text.display()
    }

}
