/*
 * Asks the server once, over the long socket, for the tips about tagged friends and only logs the
 * answer, so nothing else depends on it.
 */
package com.jallalia.lib.im.http

import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.scoket.SocketClient
import com.tencent.mars.xlog.Mloger

/**
 * 长连接接口: 单聊相关
 */
object SingleSocketApi {

    private const val cmdOP = 252
    private const val outTimer = 15000L

    /**
     * 标记好友提示: 登录后向服务器取好友的提示; 回复只记日志
     */
    fun taggedFriendTips() {
        val taskWrapper = BaseTaskWrapper("/relation/tagged_tips", hashMapOf<String, Any>(), outTimer, cmdOP, false)
        taskWrapper.setOnSuss { data, msg ->
            Mloger.d("taggedFriendTips suss: $msg $data")
        }.setOnFail { code, msg, _ ->
            Mloger.e("taggedFriendTips fail: $code $msg")
        }
        // The callbacks are set before the task goes to SocketClient, so even a fast reply finds
        // them.
        SocketClient.sendTask(taskWrapper)
    }
}
