/*
 * Shows the notice that a call was interrupted by another app, with a tappable redial link.
 * getSystemMsg parses sysMsg into SystemMsg.RtcInterruptedMsg for RtcCallInterrupted messages.
 * showMessageText draws only when that parse succeeds. The redial handler picks voice or video
 * from voiceRtc and passes the parsed chatId to VoicecallPresenter.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 通话被打断相关
 */
class RtcInterruptedMessage : BaseSystemMessage {
    /**
     * Holds the text size in pixels. A value of 0 means it has not been resolved yet, so the theme
     * lookup runs once per instance.
     */
    private var textSize: Int = 0
    private val mVoicecallPresenter = VoicecallPresenter()

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * The summary does not depend on the payload, so it is shown even when parsing fails.
     */
    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_call_interrupted_by_other_apps)
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            // Reads R.attr.SSmallTextSize. If the attribute is not resolved, getDimensionPixelSize
            // returns the fallback of 12 pixels. The array is recycled right after the read.
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SSmallTextSize))
            textSize = typedArray.getDimensionPixelSize(0, 12)
            typedArray.recycle()
        }

        val interruptedMsg = getSystemMsg()
        Mloger.d("interruptedMsg = $interruptedMsg")
        // When the payload is missing, empty, of another type or malformed, neither reset nor
        // display is called.
        if (null != interruptedMsg) {
            text.reset()
            text.setAutoBabushaText(Utils.getContext().getString(R.string.im_call_interrupted_by_other_apps), textSize, R.color.theme_sub_text_color, false)
            text.setAutoBabushaText(" " + context.getString(R.string.im_redial), textSize, R.color.blue_428, R.color.transparent, false) {
                // voiceRtc true redials with IMElemType.Call, and false redials with CallVideo.
                // The chatId comes from the parsed payload, not from the message.
                mVoicecallPresenter.goRtcSingleVoice(context, interruptedMsg.chatId, "session", if (interruptedMsg.voiceRtc) IMElemType.Call else IMElemType.CallVideo)
            }
            text.display()
        }
    }

    fun getSystemMsg(): SystemMsg.RtcInterruptedMsg? {
        var interruptedMsg: SystemMsg.RtcInterruptedMsg? = null
        val systemInfo = systemInfo
        // Only RtcCallInterrupted messages are parsed. Gson exceptions are printed and leave the
        // result null.
        if (systemInfo.sysType == IMSystemType.RtcCallInterrupted) {
            val sysMsg = systemInfo.sysMsg
            if (!TextUtils.isEmpty(sysMsg)) {
                try {
                    interruptedMsg = JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.RtcInterruptedMsg::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return interruptedMsg;
    }
}
