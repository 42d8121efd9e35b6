package com.jallalia.module.open.utils

import com.tencent.mars.xlog.Mloger

/**
 * The open platform's side of shares from other apps (their app key, package, signature). The
 * app has no open-platform server to report to or check with: the counts are logged, and an app
 * key cannot be confirmed.
 */
class OpenApiUtils private constructor() {

    /**
     * Counts one opening of a share of app ak (package ap, signature sv) on platform ("h5",
     * "android").
     */
    fun subCheckCountByEach(ak: String?, ap: String?, sv: String?, platform: String) {
        Mloger.d("分享打开 ak=$ak ap=$ap sv=$sv platform=$platform")
    }

    /**
     * Whether app ak is a confirmed open-platform app; without the platform, never.
     */
    fun checkOpenSDKAp(ak: String?, result: (Boolean) -> Unit) {
        Mloger.d("开放平台校验不可用 ak=$ak")
        result(false)
    }

    /** Counts one share from app ak (package ap, signature sv) on platform, of type (1 web, 2 image). */
    fun subShareCountByEach(ak: String?, ap: String?, sv: String?, platform: String, type: Int) {
        Mloger.d("分享 ak=$ak ap=$ap sv=$sv platform=$platform type=$type")
    }

    /** Counts the day's authorization of app ak. */
    fun subCountByEveryDayForOne(ak: String?) {
        Mloger.d("授权 ak=$ak")
    }

    companion object {
        @JvmField
        val instance = OpenApiUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
