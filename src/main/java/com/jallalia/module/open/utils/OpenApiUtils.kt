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

    companion object {
        @JvmField
        val instance = OpenApiUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
