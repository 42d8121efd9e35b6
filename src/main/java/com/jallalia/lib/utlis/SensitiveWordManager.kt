package com.jallalia.lib.utlis

import android.app.Activity
import com.jallalia.lib.R
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AddrApi
import com.jallalia.utlis.ToastUtil

/**
 * Sensitive words: the server names the current word file, and the words are downloaded from it.
 */
class SensitiveWordManager private constructor() : BaseKeywordManager() {

    fun init(activity: Activity?) = init()

    /**
     * The IM signed in: the word file is fetched again, as the server may have changed it.
     */
    fun initWhenConnected() = init()

    /**
     * The first sensitive word in content, or null when there is none.
     */
    fun checkSenWord(content: String): String? = containsAllKeywords(content, KEY).firstOrNull()

    /** Whether content (e.g. a red packet's title) holds a sensitive word. */
    fun checkWord(content: String): Boolean = checkSenWord(content) != null

    /**
     * Whether content holds a sensitive word; if so the user is told.
     */
    fun checkWordAndToast(content: String?): Boolean {
        if (content.isNullOrEmpty() || checkSenWord(content) == null) return false
        ToastUtil.showShort(R.string.im_content_contains_sensitive_words)
        return true
    }

    override fun doInit() {
        AddrApi.getInstance().getSensitiveWord().subscribeRes(success = { info ->
            downloadKeyword(info.url, KEY, info.version) {}
        })
    }

    companion object {
        private const val KEY = "sensitive_word"

        @JvmField
        val instance = SensitiveWordManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
