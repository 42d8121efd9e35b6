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

    /**
     * The folder that holds the downloaded or compressed video file name.
     */
    fun getVideoPathByFileName(name: String): String = File(File(root, "video"), name).parent!!

    // 视频截图目录
    val snapshotPath: String
        get() = File(root, "snapshot").path

    /**
     * The folder that holds the voice file name (the file is folder/name).
     */
    fun getVoicePathByFileName(name: String): String = File(File(root, "voice"), name).path

    /**
     * Where the whole of a long text (gzip, as the server keeps it) named name is kept.
     */
    fun getSaveBitTextPathToAll(name: String): String = File(File(root, "text"), name).path

    // 图片目录 (compressed pictures are kept here)
    val imagePath: String
        get() = File(root, "image").path

    // 图片上传前的临时副本目录
    val tempCacheImagePath: String
        get() = File(root, "image/temp").path

    // 图片压缩或转存后的目录
    val saveCacheImagePath: String
        get() = File(root, "image/save").path

    /** Where the user's saved pictures go: the public Pictures folder's app folder. */
    fun getSaveImagePath(): String = saveFolder(android.os.Environment.DIRECTORY_PICTURES)

    /** Where the user's saved videos go: the public Movies folder's app folder. */
    fun getSaveVideoPath(): String = saveFolder(android.os.Environment.DIRECTORY_MOVIES)

    /** getSaveImagePath() read as a property. */
    val saveImagePath: String
        @JvmName("saveImagePathOf") get() = getSaveImagePath()

    /** getSaveVideoPath() read as a property. */
    val saveVideoPath: String
        @JvmName("saveVideoPathOf") get() = getSaveVideoPath()

    private fun saveFolder(type: String): String {
        val dir = File(Utils.getContext().getExternalFilesDir(type) ?: File(root, type), "saved")
        dir.mkdirs()
        return dir.path
    }

    companion object {
        /** The folders of the uploaded objects' names, by kind. */
        const val OSS_IMAGE = "image"
        const val OSS_VOICE = "voice"
        const val OSS_VIDEO = "video"
        const val OSS_SNAPSHOT = "snapshot"
        const val OSS_BIG_TXT = "txt"

        @JvmField
        val instance = SDCacheHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
