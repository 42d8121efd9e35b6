package com.jallalia.lib.utlis

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AddrApi

/**
 * Keywords that mark a single-chat message for review: the cached list, then the words of the
 * chat keyword file the server names (index/sensitive_chat), which are cached in turn.
 */
class SingleChatKeywordManager private constructor() : BaseKeywordManager() {

    override fun doInit() {
        getKeywordFromCache(KEY)
        AddrApi.getInstance().getNewSensitiveWord().subscribeRes { files ->
            files.firstOrNull()?.let { downloadKeyword(it.url, KEY, it.version) {} }
        }
    }

    fun getMatchedKeywords(content: String): List<String> = containsAllKeywords(content, KEY)

    companion object {
        private const val KEY = "single_chat_keyword"

        @JvmField
        val instance = SingleChatKeywordManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
