/*
 * Renders a chat system entry saying the user withdrew a message, and adds a tappable re-edit link
 * while the revoke is still recent. The message is stored on the BaseSystemMessage parent.
 * showMessageText reads the text size once, then parses the revoke payload through getSystemRed,
 * and draws text only when that payload parses. Tapping re-edit checks the time window again. If
 * the window is still open, it posts an EventChatRevoke carrying the message's dbId and the parsed
 * payload.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.chat.EventChatRevoke
import com.jallalia.module.im.ui.chat.utils.RevokeMsgTimer
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

class SystemRevokeMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    override fun getSummary(): String
        = Utils.getContext().getString(R.string.im_you_withdrew_a_msg)

    /**
     * Cached pixel size from the SSmallTextSize theme attribute. A value of 0 means it has not
     * been read yet, so the lookup runs only on the first render and falls back to 12 px when the
     * attribute is missing.
     */
    private var textSize = 0
    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val textSizeAttr = intArrayOf(R.attr.SSmallTextSize)
            val a = context.obtainStyledAttributes(typedValue.data, textSizeAttr)
            textSize = a.getDimensionPixelSize(0, 12)
            a.recycle()
        }

        // When the payload is null, the view is neither reset nor displayed.
        val dto = getSystemRed()
        if (dto != null) {
            text.reset()
            text.setAutoBabushaText(context.getString(R.string.im_you_withdrew_a_msg)
                    , textSize, R.color.theme_sub_text_color, false)


            if (TimeUtils.getServerMillis() - dto.time < RevokeMsgTimer.REVOKE_EDIT_MAX_TIME) {// re-edit is only offered while still within the allowed time
                text.setAutoBabushaText(" " + context.getString(R.string.im_re_edit)
                        , textSize, R.color.primary_color, R.color.transparent, false) {
                    // The link can stay on screen after the window has closed, so the limit is
                    // checked again at tap time. A tap made after dto.time plus
                    // REVOKE_EDIT_MAX_TIME only shows the limit toast and posts nothing.
                    if (TimeUtils.getServerMillis() - dto.time > RevokeMsgTimer.REVOKE_EDIT_MAX_TIME) {
                        ToastUtil.showLong(Utils.getContext().getString(R.string.im_edit_recall_msg_limit_desc))
                        return@setAutoBabushaText
                    }
                    // A dbId of 0 is sent when message is null.
                    EventBusUtils.post(EventChatRevoke(message?.dbId ?: 0, dto))
                }
            }
            text.display()
        }
    }

    /**
     * Returns a payload only when the system type is Revoke and sysMsg is a non-empty string that
     * Gson can parse. A parse exception is printed and gives null, the same as any other mismatch.
     */
    fun getSystemRed(): SystemMsg.systemRevoke? {
        val info = systemInfo
        if (info.sysType == IMSystemType.Revoke) {
            val sysMsg = info.sysMsg
            val infoDto: SystemMsg.systemRevoke? = if (TextUtils.isEmpty(sysMsg)) null else try {
                JsonUtils.getDefaultGson().fromJson(sysMsg, SystemMsg.systemRevoke::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (infoDto != null)
                return infoDto
        }
        return null
    }

}
