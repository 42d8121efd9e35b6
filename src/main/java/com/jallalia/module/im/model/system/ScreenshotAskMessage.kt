/*
 * Renders the system message that asks whether to clear the chat after a screenshot, both as a
 * plain summary and as two-part tappable text. Both paths parse message.msg as a systemInfo JSON
 * and then its sysMsg as a ScreenshotAsk. If either text is empty or fails to parse, the time
 * falls back to 0. The second span's colour and click action depend on the ask's enable flag. When
 * it is enabled and the host is ChatActivity, a tap is debounced, checked by ChatPresenter and
 * confirmed in a dialog, and then a ScreenshotDelete carrying the ask's time is sent.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.presenter.ChatPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.TimeUtils

class ScreenshotAskMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Pixel text size taken from the theme attribute; 0 means not resolved yet, so it is looked up
     * once per instance in showMessageText.
     */
    private var textSize = 0

    init {
        this.message = message
    }

    override fun getSummary(): String {
        val msg = message?.msg ?: ""
        val messageLocal = if (!TextUtils.isEmpty(msg)) {
            try {
                // First stage: the outer envelope, whose sysMsg field holds a second JSON string.
                JsonUtils.defaultGson.fromJson(msg, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
        val sysMsg = messageLocal?.sysMsg
        val screenshotAsk = if (!TextUtils.isEmpty(sysMsg)) {
            try {
                // Second stage: the inner payload, parsed only when the envelope gave a non-empty
                // sysMsg.
                JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.ScreenshotAsk::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
        // A missing or unparsable payload still yields a summary, formatted with time 0L.
        return StringUtils.getString(
            R.string.im_screenshot_punish_system_msg_ask,
            TimeUtils.getNewChatTime(screenshotAsk?.time ?: 0L, false)
        )
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val attrs = intArrayOf(R.attr.SSmallTextSize)
            // A fresh TypedValue has data 0, so no explicit style resource is passed to the
            // lookup.
            val a = context.obtainStyledAttributes(typedValue.data, attrs)
            // Falls back to 12 pixels when the attribute cannot be resolved.
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }

        val msg = message?.msg ?: ""
        val messageLocal = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.defaultGson.fromJson(msg, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
        val sysMsg = messageLocal?.sysMsg
        val screenshotAsk = if (!TextUtils.isEmpty(sysMsg)) {
            try {
                JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.ScreenshotAsk::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null

        text.visible()
        // Clears spans left from an earlier bind before new ones are appended; display() at the
        // end applies them.
        text.reset()
        text.setAutoBabushaText(
            StringUtils.getString(
                R.string.im_screenshot_punish_system_msg_ask,
                TimeUtils.getNewChatTime(
                    screenshotAsk?.time ?: 0L,
                    false
                )
            ), textSize, R.color.theme_sub_text_color, false
        )
        // The clear action is always appended, but its colour marks whether it is enabled and its
        // click body acts only when enable is true.
        text.setAutoBabushaText(
            StringUtils.getString(R.string.im_screenshot_clear),
            textSize,
            if (screenshotAsk?.enable == true) R.color.theme_btn_color else R.color.green_00d394_30,
            R.color.transparent, false
        ) {
            if (screenshotAsk?.enable == true) {
                // The debounce key is a constant, so taps on any ScreenshotAskMessage within 1000
                // ms of each other are dropped.
                if (!DebouncingUtils.isValid("ScreenshotAskMessage", 1000)) return@setAutoBabushaText
                // Only a ChatActivity host can send the delete message; in any other context the
                // tap does nothing.
                if (context is ChatActivity) {
                    val presenter = context.getPresenter() as ChatPresenter
                    val senderMsg = message ?: return@setAutoBabushaText
                    // The presenter can veto the request before the confirmation dialog is shown.
                    if (!presenter.checkScreenshotAskEnable(senderMsg)) {
                        return@setAutoBabushaText
                    }
                    ConfirmCancelDialog()
                        .setTitle(StringUtils.getString(R.string.im_hint))
                        .setContent(StringUtils.getString(R.string.im_clear_all_msg_cant_restore))
                        .setConfirmListener {
                            // screenshotAsk is non-null here because enable == true was checked,
                            // and its time is copied into the delete payload.
                            val newScreenshotPunish = SystemMessageFactory.newScreenshotPunish(
                                SystemMsg.ScreenshotDelete(screenshotAsk.time)
                            )
                            val sendMessage = newScreenshotPunish.message
                                ?: return@setConfirmListener
                            val sender = message ?: return@setConfirmListener
                            // Sends the new delete message together with the original ask message
                            // it answers.
                            context.sendScreenshotDeleteMessage(sendMessage, sender)
                        }.show(context.supportFragmentManager)
                }
            }
        }
        text.display()
    }
}
