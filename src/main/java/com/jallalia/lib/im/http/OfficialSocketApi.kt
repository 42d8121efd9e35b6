package com.jallalia.lib.im.http

import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.scoket.SocketClient

/**
 * 长连接接口: 官方账号（客服）
 */
object OfficialSocketApi {

    private const val cmdOP = 252
    private const val outTimer = 15000L

    /**
     * 客服关键字自动回复: the service's answer to a question. On 200 the data is the Base64 text of
     * the reply's JSON {title, content}; 202 means it has no reply for it. The task is sent at once;
     * its callbacks are answered on the main thread.
     */
    fun getServiceAutoReplyKey(key: String): BaseTaskWrapper {
        val taskWrapper = BaseTaskWrapper("/official/service/auto_reply_key", hashMapOf<String, Any>("key" to key), outTimer, cmdOP, true)
        SocketClient.sendTask(taskWrapper)
        return taskWrapper
    }
}
