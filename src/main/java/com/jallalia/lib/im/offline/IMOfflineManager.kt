package com.jallalia.lib.im.offline

import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.IMManager
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

/**
 * The messages that came while the user had no IM connection. The server names the chats that
 * hold such messages newer than the last time asked (offlinemsg/offPre); each chat's span is
 * recorded in IMOfflineTimerUtils and IMOfflineIdleManager fetches them in the background.
 */
class IMOfflineManager private constructor() {

    /**
     * A history message stored (IMOfflineIdleManager): its date and its
     * IMConstant.RECEIVE_MSG_STATUS_*.
     */
    class TimeData(val time: Long, val status: Int)

    fun getOfflineMsgWithChatId() {
        IMManager.getInstance().isGetOfflineData = true
        val lastTime = SPUtils.get(IMConstant.SP_IM, lastTimeKey(), 0L)
        IMApi.getInstance().getAllOfflineMsgWithChatId(lastTime).subscribeRes({ code, msg, _ ->
            Mloger.e("离线会话获取失败 $code $msg")
            IMManager.getInstance().isGetOfflineData = false
        }) { data ->
            data.chats.forEach {
                // the history requests leave out their start and end: the span is widened by 1 ms
                // each way so it holds its oldest and newest message
                IMOfflineTimerUtils.recordOfflineNotTimeData(
                    it.chatId, BeanOfflineTime(it.type, it.count, it.startTime - 1, it.endTime + 1), true
                )
            }
            data.chats.maxOfOrNull { it.endTime }?.let { SPUtils.put(IMConstant.SP_IM, lastTimeKey(), it) }
            IMManager.getInstance().isGetOfflineData = false
            IMOfflineIdleManager.instance.startGetOffline()
        }
    }

    /**
     * An open group chat keeps up: the group's messages newer than its newest stored one are
     * pulled and stored, and the chat hears of each (isFirst: the screen's first check; the span
     * is the same).
     */
    fun getKeepUpdateMessage(groupId: Long, isFirst: Boolean) {
        val newest = IMManagerExt.getInstance().messageManager.getMessageByChat(groupId, IMConversationType.Group)
            .lastOrNull()?.createTime ?: return
        ImOfflineApi.getInstance().getGroupChatHistory(groupId, newest, Long.MAX_VALUE, true, IMOfflineIdleManager.DEFAULT_SIZE)
            .setOnSuss { list, _ ->
                list?.forEach { MakeMsg().dealWithWsBody(MsgResolve.fromBodyReceiveJson(it), true, true) {} }
            }
    }

    /** Forgets the offline spans still to fetch of the chat chatId (of type). */
    fun delAllOfflineMsgByChatId(chatId: Long, type: IMConversationType) {
        IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)
    }

    /** Ends the background fetching of offline messages, so that the next start begins anew. */
    fun endGetOffline() = IMOfflineIdleManager.instance.endGetOffline()

    private fun lastTimeKey() = "${IMConstant.SP_OFFLINE}_last_${UserInfoUtils.getInstance().userId}"

    companion object {
        private val instance = lazy { IMOfflineManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
