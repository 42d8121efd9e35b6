package com.jallalia.lib.utlis.cache

import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils

/**
 * Lists the app keeps between starts (country list, single-chat keyword files) and the new-message
 * notice settings, as JSON in one store.
 */
class CacheHelper private constructor() {

    fun saveCountryList(json: String) {
        SPUtils.put(NAME, "country_list", json)
    }

    fun saveSingleChatKeywordList(list: Array<String>) {
        SPUtils.put(NAME, "single_chat_keyword", JsonUtils.toJsonData(list))
    }

    fun getSingleChatKeywordList(): Array<String>? =
        JsonUtils.getDataJson<Array<String>>(SPUtils.get(NAME, "single_chat_keyword", ""))

    fun saveSingleChatWarnKeywordList(key: String, list: Array<String>) {
        SPUtils.put(NAME, "single_chat_warn_$key", JsonUtils.toJsonData(list))
    }

    fun getSingleChatWarnKeywordList(key: String): Array<String>? =
        JsonUtils.getDataJson<Array<String>>(SPUtils.get(NAME, "single_chat_warn_$key", ""))

    /** How a new message is announced: with the notification sound, with a vibration. */
    class NoticeSet(var sound: Boolean = true, var vibrate: Boolean = true)

    val noticeSet: NoticeSet
        get() = JsonUtils.getDataJson<NoticeSet>(SPUtils.get(NAME, "notice_set", "")) ?: NoticeSet()

    companion object {
        private const val NAME = "cache_helper"
        private val instance = CacheHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
