/*
 * Keeps per-key keyword lists in a concurrent map, fills them from a downloaded file with one
 * keyword per line or from a local cache, and reports which keywords occur in a text. Subclasses
 * supply doInit, which init launches through mLaunch with mDefault. A successful download replaces
 * the list, saves it and records the version, while every failure falls back to cached data. Cache
 * access is chosen by the concrete subclass type, so only SingleChatKeywordManager and
 * SingleChatWarnKeywordManager are cached.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import android.util.Log
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 关键词基类
 */
abstract class BaseKeywordManager {
    private val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    /**
     * Lists are CopyOnWriteArrayList so containsAllKeywords can iterate a list while a download or
     * cache load replaces or fills it.
     */
    private val mKeywordListMap: ConcurrentHashMap<String, MutableList<String>> = ConcurrentHashMap()

    /**
     * 初始化
     */
    fun init() {
        mLaunch(mDefault) { doInit() }
    }

    protected abstract fun doInit()

    protected fun getListIfNoExistCreate(key: String): MutableList<String> {
        var list = mKeywordListMap[key]
        if (list == null) {
            list = CopyOnWriteArrayList()
            // putIfAbsent keeps whichever list another thread stored first, so concurrent callers
            // for the same key share one list.
            list = mKeywordListMap.putIfAbsent(key, list) ?: list
        }
        return list
    }

    /**
     * 下载关键词文件
     * @param url 下载链接
     * @param fileKey 文件key值
     * @param version 文件版本号
     */
    protected fun downloadKeyword(url: String, fileKey: String, version: Long, onSuccess: (list: List<String>) -> Unit) {
        if (TextUtils.isEmpty(url)) {
            Mloger.e("---------下载${fileKey}关键字失败: URL为空-------------------------")
            // An empty URL skips the request and never calls onSuccess; cached keywords, if any,
            // are loaded instead.
            getKeywordFromCache("${fileKey}")
            return
        }

        val request = Request.Builder()
            .url(url)
            .build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Mloger.e("---------下载${fileKey}关键字失败-------------------------${Log.getStackTraceString(e)}")
                getKeywordFromCache("${fileKey}")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code == 200) {
                    Mloger.d("---------下载${fileKey}关键字成功-------------------------")
                    try {
                        // Each line of the body becomes one keyword; the list is stored, saved and
                        // passed to onSuccess only if reading succeeds.
                        val listStr = response.body!!
                            .charStream()
                            .readLines()
                        mKeywordListMap[fileKey] = CopyOnWriteArrayList(listStr)
                        saveKeywordData(fileKey, version, listStr)
                        onSuccess(listStr)
                        return
                    } catch (e: Exception) {
                        Mloger.e("---------处理${fileKey}关键字异常-------------------------${Log.getStackTraceString(e)}")
                    }
                } else {
                    Mloger.e("---------下载${fileKey}关键字失败: HTTP ${response.code}-------------------------")
                    response.close()
                }
                // Reached after a non-200 status or an exception while reading or saving, so the
                // cache is the fallback on each failure path.
                getKeywordFromCache("${fileKey}")
            }
        })
    }

    /**
     * 保存关键词文件
     * @param fileKey 文件key值
     * @param version 文件版本号
     * @param data 文件数据列表
     */
    protected fun saveKeywordData(fileKey: String, version: Long, data: List<String>) {
        when (this) {
            is SingleChatKeywordManager -> {
                CacheHelper.getInstance().saveSingleChatKeywordList(data.toTypedArray())
            }

            is SingleChatWarnKeywordManager -> {
                CacheHelper.getInstance().saveSingleChatWarnKeywordList(fileKey, data.toTypedArray())
            }
        }
        // The version is written for every subclass, including those whose list the when above
        // does not save.
        SPUtils.put("${fileKey}_version", version)
    }

    /**
     * 从缓存中获取关键词
     */
    protected  fun getKeywordFromCache(fileKey: String) {
        // Other subclasses have no cache, and a null cache result returns early, leaving the
        // current map entry unchanged.
        val list = when (this) {
            is SingleChatKeywordManager -> {
                CacheHelper.getInstance().getSingleChatKeywordList()
            }

            is SingleChatWarnKeywordManager -> {
                CacheHelper.getInstance().getSingleChatWarnKeywordList(fileKey)
            }
            else -> null
        } ?: return
        mKeywordListMap[fileKey] = CopyOnWriteArrayList(list.toList())
    }

    /**
     * 判断包含的关键字
     */
    protected fun containsAllKeywords(content: String, fileKey: String): List<String> {
        if (content.isEmpty()) {
            return emptyList()
        }
        val keywordList: MutableList<String> = mutableListOf()
        // A missing key creates an empty list, giving an empty result; e.g. content "abc" with
        // keywords ["a", "", "x"] yields ["a"].
        getListIfNoExistCreate(fileKey).forEach {
            if (!it.isNullOrEmpty() && content.contains(it)) {
                keywordList.add(it)
            }
        }
        return keywordList
    }
}
