package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.jallalia.im.basic.event.EventUserOnlineRefresh
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.EventBusUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap

/**
 * Which friends are online: asked of the server (long socket "/relation/online") for a list of ids;
 * the answer is kept and the contact lists are told to redraw their marks.
 */
object UserOnlineManager {

    private val online = ConcurrentHashMap.newKeySet<Long>()

    /**
     * Asks for the online states of ids; back, when given, gets the ids that are online.
     */
    @JvmStatic
    fun fetchOnlineFriends(ids: List<Long>, back: ((List<Long>) -> Unit)?) {
        if (ids.isEmpty()) return
        BaseTaskWrapper("/relation/online", hashMapOf("ids" to ids.joinToString(",")), 15000L, 1, true).setOnSuss { data, _ ->
            val onlineIds = (data as? JsonElement)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: emptyList()
            online.removeAll(ids.toSet())
            online.addAll(onlineIds)
            back?.invoke(onlineIds)
            EventBusUtils.post(EventUserOnlineRefresh())
        }.setOnFail { code, msg, _ ->
            Mloger.e("在线状态获取失败 $code $msg")
        }.let { SocketClient.sendTask(it) }
    }

    /** Whether the friend was online at the last fetch. */
    @JvmStatic
    fun isOnline(id: Long): Boolean = online.contains(id)
}
