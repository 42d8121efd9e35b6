/*
 * Renders a three-part say-hello prompt in a chat, where the middle part is a link that opens the
 * say-hello dialog. showMessageText builds the text from three string resources and colours only
 * the middle one with the button colour. A tap runs showHelloDialog. It ignores repeat clicks,
 * clears the hello-request flag on HelloWordsViewModel, hides the soft keyboard and then shows
 * SayHelloDialog.
 */
package com.jallalia.module.im.model.system

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.chat.hello.SayHelloDialog
import com.jallalia.module.im.viewmodel.HelloWordsViewModel
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

class SystemSayHelloMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    override fun getSummary(): String
        = Utils.getContext().getString(R.string.im_say_hello_to_him)

    /**
     * Text size from the theme, read on the first render and then reused. It defaults to 12 px
     * when the attribute is missing.
     */
    private var textSize: Int = 0
    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val textSizeAttr = intArrayOf(R.attr.SSmallTextSize)
            val a = context.obtainStyledAttributes(typedValue.data, textSizeAttr)
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }

        text.visible()
        text.reset()
        text.setAutoBabushaText(context.getString(R.string.im_say_hello1)
                , textSize, R.color.theme_sub_text_color, false)

        text.setAutoBabushaText(context.getString(R.string.im_say_hello2)
                , textSize, R.color.theme_btn_color, R.color.transparent, false) {
            showHelloDialog(context)
        }

        text.setAutoBabushaText(context.getString(R.string.im_say_hello3)
                , textSize, R.color.theme_sub_text_color, false)
        text.display()
    }

    private fun showHelloDialog(context: Context) {
        val clickNowTime = TimeUtils.getServerMillis()
        // Clicks less than 1000 ms apart on server time are dropped. clickTime lives in the
        // companion object, so one window is shared by every instance of this class, not kept per
        // message.
        if (clickNowTime - clickTime < 1000) return
        clickTime = clickNowTime

        HelloWordsViewModel.isRequestHello().set(false)

        // The context given to showMessageText must be an Activity, or this cast throws
        // ClassCastException.
        KeyBoardUtils.hideSoftInput(context as Activity)
        SayHelloDialog().show(context)
    }

    companion object {
        var clickTime: Long = 0
    }


}
