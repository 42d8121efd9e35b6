package com.jallalia.utlis

import android.content.Context
import java.io.File
import java.security.MessageDigest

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

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    // "a/b/c.mp4" gives "c"; "" for a null path.
    @JvmStatic
    fun getFileNameNoExtension(path: String?): String = getFileName(path).substringBeforeLast('.')

    // "a/b/c.mp4" gives "mp4"; "" when the name has no dot.
    @JvmStatic
    fun getFileExtension(path: String?): String {
        val name = getFileName(path)
        return if (name.contains('.')) name.substringAfterLast('.') else ""
    }

    // The length in bytes, -1 when there is no file.
    @JvmStatic
    fun getFileLength(file: File?): Long = if (file != null && file.isFile) file.length() else -1L

    @JvmStatic
    fun getFileLength(path: String?): Long = getFileLength(if (path.isNullOrEmpty()) null else File(path))

    // True for an http(s) address.
    @JvmStatic
    fun isNetUrl(path: String?): Boolean =
        path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))

    @JvmStatic
    fun getFileExtension(file: File?): String = getFileExtension(file?.path)

    // The file's MD5 in upper-case hex, "" when it can't be read.
    @JvmStatic
    fun getFileMD5ToString(path: String?): String {
        if (!isFileExists(path)) return ""
        return try {
            val md = MessageDigest.getInstance("MD5")
            File(path!!).inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    md.update(buffer, 0, n)
                }
            }
            md.digest().joinToString("") { "%02X".format(it) }
        } catch (e: Exception) {
            ""
        }
    }

    // Gives the file at path the new name, in the same folder; false when it can't.
    @JvmStatic
    fun rename(path: String?, newName: String): Boolean {
        if (!isFileExists(path)) return false
        val file = File(path!!)
        if (file.name == newName) return true
        val target = File(file.parentFile, newName)
        return !target.exists() && file.renameTo(target)
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean = deleteFile(file?.path)

    // True when no file is left at path.
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return !file.exists() || file.delete()
    }

    @JvmStatic
    fun getFileMD5ToString(file: File?): String = getFileMD5ToString(file?.path)

    // Copies the file at src to dest (its folder made when missing); false when it can't.
    @JvmStatic
    fun copyFile(src: String?, dest: String?): Boolean {
        if (!isFileExists(src) || dest.isNullOrEmpty()) return false
        return try {
            File(src!!).copyTo(File(dest), overwrite = true)
            true
        } catch (e: Exception) {
            false
        }
    }

    // Moves (isMove) or copies the file at src to dest; false when it can't.
    @JvmStatic
    fun copyOrMoveFile(src: String?, dest: String?, isMove: Boolean): Boolean {
        if (!copyFile(src, dest)) return false
        return !isMove || deleteFile(src)
    }

    // The kind of file by its name: "image", "video", "audio", "text", "application", or "other".
    @JvmStatic
    fun getFileType(path: String?): String =
        java.net.URLConnection.guessContentTypeFromName(getFileName(path))?.substringBefore('/') ?: "other"

    @JvmStatic
    fun getFileByPath(path: String): File = File(path)

    // Whether path is a file on the device rather than a web address.
    @JvmStatic
    fun isLocal(path: String?): Boolean = !path.isNullOrEmpty() && !path.startsWith("http://") && !path.startsWith("https://")
}
