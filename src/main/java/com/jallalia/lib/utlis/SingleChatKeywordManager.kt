package com.jallalia.lib.utlis

/**
 * Keywords that mark a single-chat message for review, kept from the last keyword file.
 */
class SingleChatKeywordManager private constructor() : BaseKeywordManager() {

    override fun doInit() {
        getKeywordFromCache(KEY)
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
