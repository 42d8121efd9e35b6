/*
 * Keeps one lazily created PushApp that sends push SDK log lines and push token results to the app
 * log through Mloger.
 */
package com.jallalia.lib.push

import com.tencent.mars.xlog.Mloger
import com.xiaomi.channel.commonutils.logger.LoggerInterface

class PushApp {
    companion object {
        val instance: PushApp by lazy { PushApp() }
    }

    /** The push SDKs' lines go to the app log. */
    fun log(content: String) {
        Mloger.d(content)
    }
    /**
     * Throwables are appended to the message text, so every line carries the "[Mi Log]" prefix.
     */
    private class NewLogger(private val app: PushApp) : LoggerInterface {
        override fun setTag(tag: String) {
            // ignore
        }

        override fun log(content: String, t: Throwable) {
            // Resolves to this class's own one-argument log, so the line gets the same prefix.
            log(content + t)
        }

        override fun log(content: String) {
            app.log("[Mi Log] $content")
        }
    }

    private class GetPushIdAsyncCallback(private val app: PushApp, private val callback: (token: String) -> Unit) :
        (String) -> Unit {
        /**
         * Logs the token, then passes the same value on unchanged.
         */
        override fun invoke(token: String) {
            app.log("谷歌推送异步获取token结果: $token")
            callback.invoke(token)
        }
    }
}
