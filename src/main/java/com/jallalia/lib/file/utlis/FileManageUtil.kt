package com.jallalia.lib.file.utlis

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

    companion object {
        @JvmField
        val instance = FileManageUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
