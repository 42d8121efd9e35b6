package com.jallalia.module.rtcui.constants

import com.jallalia.module.rtcui.R
import com.jallalia.utlis.Utils

/**
 * The status of a call signal (BeanRtcMsg.status), and the text of a call record in the chat.
 */
object RtcMsgCons {
    const val RTC_CALLER_INVITE = 1
    const val RTC_CANCEL = 2
    const val RTC_REFUSE = 3
    const val RTC_CALLEE_BUSY = 4
    const val RTC_INVITE_TIMEOUT = 5
    const val RTC_CALLEE_ACCEPT = 6
    const val RTC_JOINED_ROOM = 7
    const val RTC_END_AFTER_CONNECTED = 8
    const val RTC_CALLEE_RING_STATUS = 9
    const val RTC_INTERRUPTED_BY_ERROR = 10

    /**
     * The record's text as its sender (isSelf) or its receiver reads it.
     */
    fun getRtcMsgByStatus(status: Int, isSelf: Boolean): String {
        val res = when (status) {
            RTC_CALLER_INVITE -> R.string.rtc_msg_invite
            RTC_CANCEL -> if (isSelf) R.string.rtc_msg_canceled else R.string.rtc_msg_canceled_by_caller
            RTC_REFUSE -> if (isSelf) R.string.rtc_msg_refused else R.string.rtc_msg_refused_by_callee
            RTC_CALLEE_BUSY -> if (isSelf) R.string.rtc_msg_busy else R.string.rtc_msg_busy_callee
            RTC_INVITE_TIMEOUT -> if (isSelf) R.string.rtc_msg_timeout else R.string.rtc_msg_missed
            RTC_END_AFTER_CONNECTED -> R.string.rtc_msg_duration
            RTC_INTERRUPTED_BY_ERROR -> R.string.rtc_msg_interrupted
            else -> R.string.rtc_msg_answered
        }
        return Utils.getContext().getString(res)
    }
}
