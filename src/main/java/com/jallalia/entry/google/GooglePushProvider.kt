/*
 * Implements PushProvider as a no-op: each method only logs, and both token getters hand back an
 * empty string, the async one invoking its callback immediately.
 */
package com.jallalia.entry.google

import android.content.Context
import com.jallalia.lib.push.PushProvider
import com.tencent.mars.xlog.Mloger

class GooglePushProvider : PushProvider {
    override fun init(context: Context) {
        Mloger.d("推送:google 开始初始化 空实现")
    }

    override fun getPushToken(): String {
        Mloger.d("推送:google 开始获取token 空实现")
        return ""
    }

    override fun getPushTokenAsync(callback: (String) -> Unit) {
        Mloger.d("推送:google 开始异步获取token 空实现")
        callback("")
    }
}
