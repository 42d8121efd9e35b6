/*
 * Fetches the IP list from the cloud and reports it through callback(success, list), falling back
 * to the locally cached file. When the download returns nothing usable or throws, a cached value
 * is wrapped in a one-element list. With no cache, the callback gets false and null.
 */
package com.jallalia.lib.cons

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import com.tencent.mars.xlog.Mloger

suspend fun updateIpListFromCloud(context: Context, callback: (Boolean, List<String>?) -> Unit) {
    try {
        Mloger.d("開始從雲端下載 IP 列表（強制更新）")

        // 優先從雲端獲取最新列表
        val remoteList = HttpCons.CloudFileDownloader.downloadIpList(context)

        // Passes only if at least one entry is non-null: [null, "a"] is accepted, while an empty
        // list or [null] falls back to the cache.
        if (remoteList?.firstOrNull { it != null } != null) {
            // 雲端下載成功，直接使用最新列表
            Mloger.d("雲端下載成功")
            callback(true, remoteList)
        } else {
            // 雲端下載失敗，嘗試使用本地快取作為備用
            val cached = HttpCons.CloudFileDownloader.readFromFile(context)
            if (cached != null) {
                Mloger.d("雲端下載失敗，使用本地快取作為備用")
                callback(true, mutableListOf(cached))
            } else {
                Mloger.e("雲端下載失敗且無本地快取")
                callback(false, null)
            }
        }
    } catch (e: Exception) {
        // Rethrown so that coroutine cancellation stops the caller instead of being treated as a
        // download failure.
        if (e is CancellationException) throw e
        Mloger.e("更新 IP 列表異常: ${e.message}")
        // 異常情況下也嘗試讀取本地快取
        val fallbackCache = HttpCons.CloudFileDownloader.readFromFile(context)
        if (fallbackCache != null) {
            Mloger.d("異常情況下使用本地快取")
            callback(true, mutableListOf(fallbackCache))
        } else {
            callback(false, null)
        }
    }
}
