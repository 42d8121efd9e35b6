package com.jallalia.lib.utlis

/**
 * Keywords that warn the sender of a single-chat message, kept from the last keyword file.
 */
class SingleChatWarnKeywordManager private constructor() : BaseKeywordManager() {

    override fun doInit() {
        getKeywordFromCache(KEY)
    }

    fun getMatchedKeywords(content: String): List<String> = containsAllKeywords(content, KEY)

    companion object {
        private const val KEY = "single_chat_warn_keyword"

        @JvmField
        val instance = SingleChatWarnKeywordManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
