/*
 * Renders a system message inviting the chat to turn on timed message clearing. It produces a
 * one-line summary and a styled multi-line block in a BabushkaText. Both paths start from
 * getSystemTimerClearInvite, which parses the message's JSON payload again on each call. That
 * method yields null when the system type differs or parsing fails; the summary is then empty and
 * nothing is drawn. While the invite is pending (status 0), the block ends in accept and decline
 * spans that send the choice through TimerClearUtils. The resolved text size is cached in textSize
 * after the first render, and clickTime is shared by both spans.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.utils.TimerClearUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

class SystemInviteMessage (message: IMBeanMessage) : BaseSystemMessage() {
    /**
     * Pixel text size resolved from the theme on the first showMessageText call; 0 means it has
     * not been resolved yet.
     */
    private var textSize = 0

    init {
        // Stores the message in the base class so getSystemInfo and getMessage can read it; every
        // other method here depends on this having run.
        setMessage(message)
    }

    override fun getSummary(): String {
        val inviteMsg: SystemMsg.TimerClearInvite = getSystemTimerClearInvite() ?: return ""
        // A time of 1 selects the immediate-clearing text; any other value is turned into a
        // duration string by TimeUtils.getDestroyStr and inserted into the later-clearing
        // template.
        return if (inviteMsg.time == 1) {
            Utils.getContext().getString(R.string.im_msg_clean_immediatly_tip)
        } else {
            Utils.getContext().getString(R.string.im_msg_clean_latter_tip, TimeUtils.getDestroyStr(inviteMsg.time))
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        // R.attr.SSmallTextSize is resolved only once per instance; if it gives no dimension, 12
        // px is used, and the TypedArray is recycled right after reading.
        if (textSize == 0) {
            val typedValue = TypedValue()
            val attrs = intArrayOf(R.attr.SSmallTextSize)
            val typedArray: TypedArray = context.obtainStyledAttributes(typedValue.data, attrs)
            textSize = typedArray.getDimensionPixelSize(0, 12)
            typedArray.recycle()
        }
        // Draws nothing when the payload is missing or cannot be parsed.
        getSystemTimerClearInvite()?.let {
            text.reset()
            showText(text, it)
            text.display()
        }
    }

    /**
     * Builds four lines: a heading with an icon, the clearing time, a sync notice, and then the
     * status-dependent action or result.
     */
    private fun showText(text: BabushkaText, inviteMsg: SystemMsg.TimerClearInvite){
        text.reset()
        val setMsg = Utils.getContext().getString(R.string.im_msg_turned_on_msg_clean)
        text.setAutoBabushaText(
            "$setMsg\n", textSize, R.color.theme_sub_text_color,
            false
        )
        // Places the icon at the character offset two before the end of the heading text.
        text.setBabushaTextIcon(R.drawable.icon_system_destroy_msg, setMsg.length - 2)
        val timeStr =
            Utils.getContext().getString(R.string.im_set_read_msg) + " " + if (inviteMsg.time == 1) {
                Utils.getContext()
                    .getString(R.string.im_msg_clean_immediatly_tip1)
            } else {
                Utils.getContext().getString(
                    R.string.im_msg_clean_later_tip2,
                    TimeUtils.getDestroyStr(getSystemTimerClearInvite()?.time ?: 1)
                )
            } + "\n"
        text.setAutoBabushaText(timeStr, textSize, R.color.theme_sub_text_color, false)
        text.setAutoBabushaText(
            Utils.getContext().getString(R.string.im_sync_msg_clean_tip) + "\n",
            textSize,
            R.color.theme_sub_text_color,
            false
        )
        // Status 0 shows two clickable spans separated by a bar; 1 and 2 show a fixed result
        // label; any other status adds nothing after the sync notice.
        when (inviteMsg.status) {
            0 -> {
                text.setAutoBabushaText(
                    "" + text.getContext().getString(R.string.im_immediately_open) + " ",
                    textSize,
                    R.color.theme_btn_color,
                    R.color.transparent,
                    false
                ) {
                    val newTime = TimeUtils.getServerMillis()
                    // ignore repeated taps within 5 seconds
                    if (newTime - clickTime < 5000) {
                        return@setAutoBabushaText
                    }
                    clickTime = newTime
                    // Sends the accept choice with the invite id and clearing time for this chat,
                    // relying on the message set in init for chatId and type.
                    TimerClearUtils.getInstance().destroyChoice(inviteMsg.invite_id, inviteMsg.time, getMessage()!!.chatId, getMessage()!!.type)
                }
                text.setAutoBabushaText(
                    " | ",
                    textSize,
                    R.color.theme_btn_color,
                    false
                )
                text.setAutoBabushaText(
                    " " + Utils.getContext().getString(R.string.im_not_open),
                    textSize,
                    R.color.theme_btn_color,
                    R.color.transparent,
                    false
                ) {
                    val newTime = TimeUtils.getServerMillis()
                    // Shares clickTime with the accept span, so a tap on either one blocks both
                    // for 5000 ms of server time; e.g. an accept at t=10000 makes a decline at
                    // t=13000 return early.
                    if (newTime - clickTime < 5000) {
                        return@setAutoBabushaText
                    }
                    clickTime = newTime
                    // Declining passes only the chat id and conversation type, not the invite id.
                    TimerClearUtils.getInstance().destroyRefuse(getMessage()!!.chatId, getMessage()!!.type)
                }
            }
            1 -> text.setAutoBabushaText(
                Utils.getContext().getString(R.string.im_agree),
                textSize,
                R.color.theme_sub_text_color,
                false
            )
            2 -> text.setAutoBabushaText(
                Utils.getContext().getString(R.string.im_rejected),
                textSize,
                R.color.theme_sub_text_color,
                false
            )
        }
        text.display()
    }

    /**
     * Server time in milliseconds of the last tap that got through; starting at 0 lets the first
     * tap pass.
     */
    var clickTime: Long = 0L

    fun getSystemTimerClearInvite(): SystemMsg.TimerClearInvite? {
        val systemInfo: SystemMsg.systemInfo = getSystemInfo()
        // Any other system type returns null without reading the payload.
        return if (systemInfo.sysType == IMSystemType.TimerClearInvite) {
            var socialInfo: SystemMsg.TimerClearInvite? = null
            if (!TextUtils.isEmpty(systemInfo.sysMsg)) {
                try {
                    // Parse errors are printed and swallowed, leaving the result null; an empty
                    // sysMsg skips parsing and also yields null.
                    socialInfo = JsonUtils.defaultGson.fromJson(systemInfo.sysMsg,
                        SystemMsg.TimerClearInvite::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            socialInfo
        } else null
    }

}
