package com.jallalia.module.im.ui.chat.utils.timerclear

/**
 * What the message row tells its burn-after-read countdown.
 */
interface OnTimerClearListener {
    /** Whether the countdown text gets its own background (false over a bare picture). */
    fun isMsgViewDefaultBg(): Boolean

    /** Whether the countdown may run now (for example only once the message was sent). */
    fun isStartTimerDown(): Boolean
}
