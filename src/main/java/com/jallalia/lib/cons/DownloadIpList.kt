/*
 * Downloads the IP list from every URL in BHttpCons.CLOUD_FILE_SERVICE concurrently in the given
 * scope and waits for all of them. The first non-null body, in list order, is saved to a file with
 * its update time. The per-URL results are returned, or null if an exception escapes.
 */
package com.jallalia.lib.cons

import android.content.Context
import cons.BHttpCons
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 *  下載 IP 列表
 *  返回值：List<String?> 表示所有 URL 的下載結果，成功的為內容，失敗的為 null
 */
internal suspend fun downloadIpList(
    scope: CoroutineScope,
    context: Context
): List<String?>? {
    try {
        Mloger.d("開始併發下載 IP 列表，URL 數量: ${BHttpCons.CLOUD_FILE_SERVICE.size}")

        // 對每個 URL 啟動併發下載
        val results = BHttpCons.CLOUD_FILE_SERVICE.map { url ->
            scope.async {
                downloadIpListJob(url)
            }
        }.awaitAll()

        // 至少有一個成功就算成功
        val successContent = results.firstOrNull { it != null }
        if (successContent != null) {
            HttpCons.CloudFileDownloader.saveToFile(successContent, context)
            HttpCons.CloudFileDownloader.updateLastUpdateTime(context)
            Mloger.d("IP 列表下載並保存成功")
        } else {
            Mloger.e("所有 URL 下載都失敗")
        }
        return results
    } catch (e: Exception) {
        // Cancellation is rethrown so the caller's scope still cancels, while other errors turn
        // into a null result.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        Mloger.e("下載 IP 列表失敗: ${e.message}")
        return null
    }

}
