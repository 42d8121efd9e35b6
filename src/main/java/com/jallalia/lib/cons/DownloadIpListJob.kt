package com.jallalia.lib.cons

/**
 *  下載單個 URL 的內容
 */
internal suspend fun downloadIpListJob(url: String) = HttpCons.CloudFileDownloader.downloadSingleUrl(url)
