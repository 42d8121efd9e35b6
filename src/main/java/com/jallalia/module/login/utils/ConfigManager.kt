package com.jallalia.module.login.utils

import com.jallalia.utlis.SPUtils

/**
 * The server's feature switches as this device keeps them (SharedPreferences). A switch that was
 * never set is on.
 */
class ConfigManager private constructor() {

    companion object {
        private const val KEY_RTC_SINGLE_VOICE = "config_rtc_single_voice"
        private const val KEY_RTC_SINGLE_VIDEO = "config_rtc_single_video"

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
}
