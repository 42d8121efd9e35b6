/*
 * Downloads voice files into a local cache folder named from each file's name, by two routes.
 * downVoiceFile rewrites the URL through the IM API when one is present. It then calls down, which
 * serves a cached or existing local file first, or hands the job to DownloadUtil and reports the
 * result to the caller's listener. preloadVoiceFile skips files already cached and otherwise
 * starts an okdownload task on the shared builder, with no caller callback. One instance comes
 * from the lazy companion singleton, so every preload uses the same builder.
 */
package com.jallalia.lib.down.file

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.down.R
import com.jallalia.lib.umeng.UMengUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File

/**
 * Okdownload Download wrapper.
 */
class FileDownloadUtils2{
    /**
     * Shared by all preloads: each preload binds its task here before build(), and taskEnd unbinds
     * it unless the end cause is ERROR, so an errored task stays bound to this builder.
     */
    private var builder: DownloadContext.Builder? = DownloadContext.QueueSet().commit()


    //---------------------------------------downVoiceFile-----下载语音---------------------------------------------------//

    /**
     * Download voice file
     * @param path net path or local path
     */
    fun downVoiceFile(path: String, chatId: Long?, listener: DownLoadListener) {
        // Falls back to the original path when the IM API or its result is null.
        var newPath = AroProviderApi.getIMApi()?.replaceOssDomain(path) ?: path
        Mloger.d("voiceFile down oldPath:$path newPath:$newPath")
        // 1、File
        val name = FileUtils.getFileNameNoExtension(newPath)
        val filePath = SDCacheHelper.getInstance().getVoicePathByFileName(name)+ "/"
        down(newPath, filePath, name, listener)
    }

    fun preloadVoiceFile(path: String,chatId: Long?) {
        var newPath = AroProviderApi.getIMApi()?.replaceOssDomain(path) ?: path
        Mloger.d("voiceFile preload oldPath:$path newPath:$newPath")
        // 1、File
        var name = FileUtils.getFileNameNoExtension(newPath)
        var filePath = SDCacheHelper.getInstance().getVoicePathByFileName(name)+ "/"
        // This is the same folder-plus-name check down performs first, so a preloaded file is
        // later served from cache by downVoiceFile.
        var isExit= FileUtils.isFileExists(filePath+name)
        if(isExit){
            return
        }
        // 2、预下载
        try {
            // Only exceptions thrown while creating or starting the task are reported here.
            // Transfer failures surface only in taskEnd.
            preloadDown(newPath, filePath, name)
        }catch (e:Exception){
            UMengUtils.reportError("语音预下载异常: ",e)
        }
    }

    /**
     * Queues the task on the shared builder and starts it in parallel;
     * the task is unbound again once it ends without error.
     */
    private fun preloadDown(path: String, localPath: String, fileName: String) {
        val task = createDownloadTask(path, localPath, fileName)
        builder?.bindSetTask(task)
        builder?.build()?.startOnParallel(object : DownloadListener {
            override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {}

            override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {}

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {}

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {}

            override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {}

            override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

            override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
            }

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
            }

            override fun taskStart(task: DownloadTask) {
                Mloger.e("---------------下载---------taskStart---------" + task.getUrl())
            }

            // On ERROR the task is left bound to the shared builder; any other end cause unbinds
            // it.
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                if (cause == EndCause.ERROR) {
                    return
                }
                builder?.unbind(task);
            }
        })
    }


    /**
     * @param path remote path
     * @param localPath local path
     */
    private fun down(path: String, localPath: String, fileName: String, listener: DownLoadListener?) {
        // 1、先判断本地是否存在
        val isExits = FileUtils.isFileExists(localPath+fileName)
        // A cache hit reports success at once on the calling thread, and onStart is not called.
        if (isExits) {
          listener?.onSuccess(File(localPath+fileName))
            return
        }
        // 2、如果不是网络路径，且存在则返回文件路径
        if (!FileUtils.isNetUrl(path)) {
            val isFileExist = FileUtils.isFileExists(path)
            if (isFileExist) {
               listener?.onSuccess(File(path))
                return
            }
        }
        // 3、真正开始下载
        try {
        // onStart fires before the download call, so a synchronous failure below gives the caller
        // onStart followed by onFail.
        listener?.onStart()
        DownloadUtil.get().download(path, localPath,fileName, object :DownloadUtil.OnDownloadListener{
            override fun onDownloadSuccess(file: File?) {
                // The File passed by DownloadUtil is ignored; success always reports the expected
                // cache path, posted to the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onSuccess(File(localPath + fileName))
                }
            }

            // Progress is not forwarded, so the caller only sees start, success or failure.
            override fun onDownloading(progress: Int) {
            }

            override fun onDownloadFailed(e: Exception?) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onFail(StringUtils.getString(R.string.down_download_failed))
                }
            }
        })
        }catch (e :Exception){
            // Only exceptions thrown synchronously by download() reach here. This onFail runs on
            // the current thread rather than being posted to main.
            UMengUtils.reportError("下载异常失败--网络地址:$path\n" +
                    "本地地址:$localPath")
            listener?.onFail(StringUtils.getString(R.string.down_download_failed))
        }
    }

    /**
     * createDownloadTask
     * @param path from where
     * @param localPath where to
     * @param name load to where
     * @return okdownload task
     */
    private fun createDownloadTask(path: String, localPath: String , name : String ): DownloadTask {
        // The name is fixed instead of taken from the response. A completed file passes without
        // re-fetching, one connection is used, and callbacks run on the UI thread.
        val task = DownloadTask.Builder(path, File(localPath))
            .setFilename(name)
            .setFilenameFromResponse(false)
            .setPassIfAlreadyCompleted(true)
            .setConnectionCount(1)
            .setPreAllocateLength(false)
            .setMinIntervalMillisCallbackProcess(100)
            .setWifiRequired(false)
            .setAutoCallbackToUIThread(true)
            .setPriority(0)
            .setReadBufferSize(4096)
            .setFlushBufferSize(16384)
            .setSyncBufferSize(65536)
            .setSyncBufferIntervalMillis(2000)
            .build()
        return task
    }


    companion object {
        /**
         * Java callers get the getter as instance(), and getInstance() returns the same lazily
         * created object.
         */
        @get:JvmName("instance")
        val instance: FileDownloadUtils2 by lazy { FileDownloadUtils2() }

        fun getInstance(): FileDownloadUtils2 = instance
    }


}
