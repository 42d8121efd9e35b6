package com.jallalia.utlis

import android.content.Context
import java.io.File

/**
 * File helpers on paths.
 */
object FileUtils {

    // "a/b/c.mp4" gives "c.mp4"; a null path gives "".
    @JvmStatic
    fun getFileName(path: String?): String = path?.substringAfterLast(File.separatorChar) ?: ""

    // The asset name copied to a file in the cache folder, for code that reads files; the copy is
    // made again each time.
    @JvmStatic
    fun getFromAssets(context: Context, name: String): File {
        val file = File(context.cacheDir, name)
        context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    // True when no file is left at path.
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return !file.exists() || file.delete()
    }
}
