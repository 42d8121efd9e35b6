/*
 * Fetches one URL with the shared OkHttp client on the IO dispatcher and returns its body. It
 * returns null for a non-2xx status, a missing or empty body, or any exception.
 */
package com.jallalia.lib.cons

import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 *  下載單個 URL 的內容
 *  返回值：String? 表示下載內容，失敗時返回 null
 */
internal suspend fun downloadSingleUrl(url: String): String? = withContext(Dispatchers.IO) {
    try {
        Mloger.d("開始下載: $url")
        val request = Request.Builder()
            .url(url)
            .build()
        val response = HttpCons.CloudFileDownloader.okHttpClient.newCall(request).execute()
        if (response.isSuccessful) {
            // string() reads the whole body, and both a null body and an empty one map to null.
            response.body?.string().let {
                if (!it.isNullOrEmpty()) {
                    Mloger.d("下載成功: $url, 內容長度: ${it.length}")
                    it
                } else {
                    Mloger.e("下載成功但內容為空: $url")
                    null
                }
            }
        } else {
            Mloger.e("下載失敗: $url, 狀態碼: ${response.code}")
            response.close()
            null
        }
    } catch (e: Exception) {
        Mloger.e("下載異常: $url, 錯誤: ${e.message}")
        null
    }
}
