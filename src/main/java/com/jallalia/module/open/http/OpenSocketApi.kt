package com.jallalia.module.open.http

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.module.open.bean.BeanAuthTs

/**
 * 长连接接口: 开放平台. The callbacks are answered on the main thread.
 */
object OpenSocketApi {

    /** The time to ask app appKey's info with, and the info's current version. */
    fun authTs(appKey: String): SocketDataBack<BeanAuthTs> =
        sendBase64Task("/open/auth_ts", hashMapOf("app_key" to appKey), BeanAuthTs::class.java, true)
}
