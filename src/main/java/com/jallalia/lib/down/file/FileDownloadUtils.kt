package com.jallalia.lib.down.file

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Downloads the chat's files (voices, long texts) into the app's cache; a file already there is
 * not fetched again. The callbacks run on the main thread.
 */
class FileDownloadUtils private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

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
     * Fetches url into target unless target is already there.
     */
    fun downFile(url: String, target: File, onSuss: (File) -> Unit, onFail: () -> Unit) {
        mLaunchJob(mMain) {
            val file = withContext(Dispatchers.IO) {
                if (target.exists() && target.length() > 0) return@withContext target
                try {
                    client.newCall(Request.Builder().url(url).build()).execute().use { rsp ->
                        val body = rsp.body
                        if (!rsp.isSuccessful || body == null) return@withContext null
                        target.parentFile?.mkdirs()
                        val part = File(target.path + ".part")
                        part.outputStream().use { out -> body.byteStream().copyTo(out) }
                        if (part.renameTo(target)) target else null
                    }
                } catch (e: Exception) {
                    Mloger.e("下载失败 $url $e")
                    null
                }
            }
            if (file != null) onSuss(file) else onFail()
        }
    }

    companion object {
        @JvmField
        val instance = FileDownloadUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
