package com.jallalia.lib.imageload.pro

/**
 * The listeners waiting on the download of an address. The loader that reads an address reports
 * through onProgress and onError; a finished or failed download drops its listeners.
 */
class ProgressManager private constructor() {

    private val listeners = mutableMapOf<String, MutableList<ProgressListener>>()

    @Synchronized
    fun addResponseListener(url: String, listener: ProgressListener) {
        listeners.getOrPut(url) { mutableListOf() }.add(listener)
    }

    @Synchronized
    fun onProgress(url: String, info: ProgressInfo) {
        val list = (if (info.isFinish) listeners.remove(url) else listeners[url])?.toList() ?: return
        list.forEach { it.onProgress(info) }
    }

    @Synchronized
    fun onError(url: String, e: Exception) {
        listeners.remove(url)?.forEach { it.onError(System.currentTimeMillis(), e) }
    }

    companion object {
        private val instance = ProgressManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
