package com.jallalia.lib.imageload.pro

/** Told how the download of one address goes. */
interface ProgressListener {
    fun onProgress(progressInfo: ProgressInfo)

    fun onError(id: Long, e: Exception)
}
