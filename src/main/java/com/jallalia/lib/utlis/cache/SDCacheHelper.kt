package com.jallalia.lib.utlis.cache

import com.jallalia.utlis.Utils
import java.io.File

/**
 * The app's folders for media it keeps, under its external files folder (internal when there is none).
 */
class SDCacheHelper private constructor() {

    lateinit var root: File
        private set

    fun init() {
        val ctx = Utils.getContext()
        root = ctx.getExternalFilesDir(null) ?: ctx.filesDir
    }

    // 视频缓存目录
    val videoPath: String
        get() = File(root, "video").path

    companion object {
        @JvmField
        val instance = SDCacheHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
