package com.jallalia.lib.down.file

import java.io.File

/**
 * Hears one file download of FileDownloadUtils2: it starts, lands as a local file, or fails with a
 * message to show.
 */
interface DownLoadListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onFail(msg: String)
}
