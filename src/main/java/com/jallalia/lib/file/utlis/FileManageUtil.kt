package com.jallalia.lib.file.utlis

import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/**
 * File sizes as the file screens show them.
 */
class FileManageUtil private constructor() {

    /**
     * size bytes as B, KB, MB or GB with up to two decimals: 1536 gives "1.5KB".
     */
    fun getFileSize(size: Long?): String {
        val bytes = (size ?: 0L).coerceAtLeast(0L)
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        val text = if (unit == 0) "$bytes" else String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
        return text + units[unit]
    }

    /**
     * The folder at path, read off the main thread and handed to back on it: its folders first, then
     * its files, each by name; hidden ones are left out. A missing or unreadable folder (or a null
     * path) gives an empty list.
     */
    fun getList(path: String?, back: (List<FileBean>) -> Unit) {
        mLaunchJob(mMain) {
            val list = withContext(Dispatchers.IO) {
                val files = path?.let { File(it).listFiles() } ?: emptyArray()
                files.filter { !it.name.startsWith(".") }
                    .sortedWith(compareBy<File> { it.isFile }.thenBy { it.name.lowercase() })
                    .map { FileBean(it.name, it.isDirectory, it.absolutePath, if (it.isFile) it.length() else 0L) }
            }
            back(list)
        }
    }

    companion object {
        @JvmField
        val instance = FileManageUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
