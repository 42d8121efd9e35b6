package com.jallalia.lib.down.file

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

/**
 * Downloads the chat's files (voices, long texts) into the app's cache; a file already there is
 * not fetched again. The callbacks run on the main thread.
 */
class FileDownloadUtils private constructor() {

    /**
     * The voice at path (an address, or a file on this device) as a local file.
     */
    fun downVoiceFile(path: String, chatId: Long?, onSuss: (File) -> Unit, onFail: () -> Unit) {
        if (!FileUtils.isNetUrl(path)) {
            val local = File(path)
            if (local.exists()) onSuss(local) else onFail()
            return
        }
        val name = FileUtils.getFileNameNoExtension(path)
        Mloger.d("voiceFile down chat $chatId: $path")
        downFile(path, File(SDCacheHelper.getInstance().getVoicePathByFileName(name), name), onSuss, onFail)
    }

    /**
     * Fetches url into target unless target is already there (DownloadUtil does the fetch).
     */
    fun downFile(url: String, target: File, onSuss: (File) -> Unit, onFail: () -> Unit) {
        if (target.exists() && target.length() > 0) {
            mLaunchJob(mMain) { onSuss(target) }
            return
        }
        val dir = target.absoluteFile.parent ?: return onFail()
        DownloadUtil.get().download(url, dir, target.name, object : DownloadUtil.OnDownloadListener {
            override fun onDownloading(progress: Int) {}

            override fun onDownloadSuccess(file: File?) {
                mLaunchJob(mMain) { if (file != null) onSuss(file) else onFail() }
            }

            override fun onDownloadFailed(e: Exception?) {
                mLaunchJob(mMain) { onFail() }
            }
        })
    }

    companion object {
        @JvmField
        val instance = FileDownloadUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
