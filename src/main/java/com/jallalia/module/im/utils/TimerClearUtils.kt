package com.jallalia.module.im.utils

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.http.IMApi
import com.jallalia.utlis.ToastUtil

/**
 * The answers to an invitation to clear the chat's messages after a time: taking it up, or
 * keeping the clearing off.
 */
class TimerClearUtils private constructor() {

    /**
     * Takes up the invitation inviteId (the id the server gave it) to clear after time seconds;
     * the server turns it on for both sides.
     */
    fun destroyChoice(inviteId: Any?, time: Int, chatId: Long, type: IMConversationType) {
        IMApi.getInstance().destroyChoice(inviteId, time).subscribeRes({ _, msg, _ ->
            ToastUtil.showShort(msg)
        }) {}
    }

    /**
     * Keeps the clearing of chatId off.
     */
    fun destroyRefuse(chatId: Long, type: IMConversationType) {
        val api = IMApi.getInstance()
        val call = if (type == IMConversationType.Group) api.manageGroupFuncs(chatId, clear = 0)
        else api.friendClear(chatId, 0, null)
        call.subscribeBase({ _, msg, _ -> ToastUtil.showShort(msg) }) {}
    }

    companion object {
        @JvmField
        val instance = TimerClearUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
