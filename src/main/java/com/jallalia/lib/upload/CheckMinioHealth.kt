/*
 * Checks one MinIO domain by sending a HEAD request to its live-health path on the IO dispatcher,
 * giving true only for status 200 and false for any other code or any exception.
 */
package com.jallalia.lib.upload

import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * 检查 MinIO 域名是否可用：对健康端点发送 HEAD 请求，仅状态码 200 视为可用。
 */
internal suspend fun UpLoadManager.checkMinioHealth(
        domain: String
) = withContext(Dispatchers.IO) {
						Mloger.d("MinIO 健康检查 - domain: $domain")
						try {
								val url = "$domain/minio/health/live"
								val request = Request.Builder().url(url).head().build()
								val response = getOkhttpClient().newCall(request).execute()
								val success: Boolean = response.code == 200
								Mloger.d("MinIO 健康检查完成 - URL: $url, 状态码: ${response.code}, 成功: $success")
								response.close()
								success
						} catch (e: Exception) {
								Mloger.e("MinIO 健康检查失败;" + e.message)
								false
						}
				}
