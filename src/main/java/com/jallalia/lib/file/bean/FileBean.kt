package com.jallalia.lib.file.bean

import android.os.Environment
import java.io.Serializable

/**
 * A file as the file screens show it: its name, isDir whether it is a folder, filePath where it is
 * on this device, originaSize its size in bytes and netFilePath its key on the file server (the
 * file's MD5 or its address). Serializable, so it travels as an Intent extra.
 */
class FileBean(
    var fileName: String,
    var isDir: Boolean,
    var filePath: String,
    size: Long = 0,
    fileKey: String = ""
) : Serializable {
    var originaSize: Long = size
    var netFilePath: String = fileKey

    fun isFile(): Boolean = !isDir
}

/**
 * The root of the phone's shared storage, where the file screen's "phone storage" starts.
 */
fun getSD_ROOT(): String = Environment.getExternalStorageDirectory().absolutePath
