package com.jallalia.lib.upload.progress

import java.util.concurrent.ConcurrentHashMap

/**
 * The uploads under way, by key (the message's dbId): each has the ProgressBack its bubble listens
 * to, from when the upload starts until it ends.
 */
class UploadCallbackTask private constructor() {

    private val backs = ConcurrentHashMap<Long, ProgressBack>()

    fun addBack(key: Long?) {
        if (key == null || key == 0L) return
        backs.getOrPut(key) { ProgressBack(key) }
    }

    fun getBack(key: Long?): ProgressBack? = key?.let { backs[it] }

    fun removerBack(key: Long?) {
        if (key != null) backs.remove(key)
    }

    companion object {
        @JvmField
        val instance = UploadCallbackTask()

        @JvmStatic
        fun getInstance() = instance
    }
}
