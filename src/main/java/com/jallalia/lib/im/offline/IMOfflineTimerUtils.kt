package com.jallalia.lib.im.offline

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils

/**
 * The offline messages not fetched yet, kept per user in SP: the chats (chat id to its
 * conversation type) and, per chat, the time spans still to fetch (IMOfflineIdleManager).
 */
object IMOfflineTimerUtils {

    private val lock = Any()

    /**
     * The chats with spans left, chat id to conversation type; null when there are none.
     */
    fun getOfflineMsgWithChatId(): Map<String, Int>? = synchronized(lock) {
        readChats().takeIf { it.isNotEmpty() }
    }

    fun getOfflineTimerData(chatId: Long): List<BeanOfflineTime>? = synchronized(lock) {
        readTimes()["$chatId"]
    }

    fun removeOfflineMsgWithChatId(chatId: Long) = synchronized(lock) {
        saveChats(readChats().apply { remove("$chatId") })
        saveTimes(readTimes().apply { remove("$chatId") })
    }

    /**
     * add true records the span as still to fetch (the chat with it, by its type), false records
     * it as fetched: the span with the same start and end is dropped.
     */
    fun recordOfflineNotTimeData(chatId: Long, time: BeanOfflineTime, add: Boolean) = synchronized(lock) {
        val times = readTimes()
        val list = times.getOrPut("$chatId") { mutableListOf() }
        if (add) {
            list.add(time)
            saveChats(readChats().apply { put("$chatId", time.type) })
        } else {
            list.removeAll { it.startTime == time.startTime && it.endTime == time.endTime }
        }
        saveTimes(times)
    }

    private fun readChats(): MutableMap<String, Int> =
        JsonUtils.defaultGson.fromJson<MutableMap<String, Int>>(
            SPUtils.get(IMConstant.SP_IM, chatsKey(), ""), object : TypeToken<MutableMap<String, Int>>() {}.type
        ) ?: mutableMapOf()

    private fun readTimes(): MutableMap<String, MutableList<BeanOfflineTime>> =
        JsonUtils.defaultGson.fromJson<MutableMap<String, MutableList<BeanOfflineTime>>>(
            SPUtils.get(IMConstant.SP_IM, timesKey(), ""),
            object : TypeToken<MutableMap<String, MutableList<BeanOfflineTime>>>() {}.type
        ) ?: mutableMapOf()

    private fun saveChats(chats: Map<String, Int>) = SPUtils.put(IMConstant.SP_IM, chatsKey(), JsonUtils.getJsonStr(chats))

    private fun saveTimes(times: Map<String, List<BeanOfflineTime>>) =
        SPUtils.put(IMConstant.SP_IM, timesKey(), JsonUtils.getJsonStr(times))

    private fun chatsKey() = "${IMConstant.SP_OFFLINE}_chats_${UserInfoUtils.getInstance().userId}"

    private fun timesKey() = "${IMConstant.SP_OFFLINE}_times_${UserInfoUtils.getInstance().userId}"
}
