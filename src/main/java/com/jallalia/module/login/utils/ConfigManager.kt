package com.jallalia.module.login.utils

import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

/**
 * The server's feature switches as this device keeps them (SharedPreferences). A switch that was
 * never set is on.
 */
class ConfigManager private constructor() {

    companion object {
        private const val KEY_RTC_SINGLE_VOICE = "config_rtc_single_voice"
        private const val KEY_RTC_SINGLE_VIDEO = "config_rtc_single_video"
        private const val KEY_GROUP_DESTROY = "config_group_destroy"
        private const val KEY_SINGLE_DESTROY = "config_single_destroy"
        private const val KEY_READ_SWITCH = "config_read_switch"
        private const val KEY_CLEAR_TIME = "config_clear_time"
        private const val KEY_MARQUEE = "config_marquee"

        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }

    /** Whether 1:1 voice calls are open. */
    val isRtcSingleVoiceEnable: Boolean
        get() = SPUtils.get(KEY_RTC_SINGLE_VOICE, true)

    /** Whether 1:1 video calls are open. */
    val isRtcSingleVideoEnable: Boolean
        get() = SPUtils.get(KEY_RTC_SINGLE_VIDEO, true)

    /** Whether burning after reading is open in groups. */
    fun isOpenDestroy(): Boolean = SPUtils.get(KEY_GROUP_DESTROY, true)

    /** Whether burning after reading is open in single chats. */
    fun isOpenSDestroy(): Boolean = SPUtils.get(KEY_SINGLE_DESTROY, true)

    /** Whether read receipts are open. */
    fun isReadSwitch(): Boolean = SPUtils.get(KEY_READ_SWITCH, true)

    /** Fetches the tenant's config (saas/config) and keeps its single-chat switches. */
    fun getConfigSwitch() {
        SassConfigHelper.fetchConfig(
            onFailure = { code, msg, _ -> Mloger.d("[ConfigManager] getConfigSwitch failed $code $msg") },
            result = {
                SPUtils.put(KEY_GROUP_DESTROY, it.singleChatConfig.groupDestroy == 1)
                SPUtils.put(KEY_SINGLE_DESTROY, it.singleChatConfig.singleDestroy == 1)
                SPUtils.put(KEY_READ_SWITCH, it.singleChatConfig.readSwitch == 1)
            })
    }

    /** Keeps the clear time, the destroy switch (1 open) and the marquee setting the server pushed. */
    fun updateClearTimeAndDestroy(clear: Int, destroy: Int, marquee: Int) {
        SPUtils.put(KEY_CLEAR_TIME, clear)
        SPUtils.put(KEY_SINGLE_DESTROY, destroy == 1)
        SPUtils.put(KEY_MARQUEE, marquee)
    }
}
