/*
 * Downloads a video from a URL into the cache, reusing a saved file or a running download for the
 * same URL. One shared manager maps each URL to its DownloadTask. Each task removes its own entry
 * when it ends, and the manager wraps the task's callbacks so that results reach the caller
 * through mLaunchJob(mMain).
 */
package com.jallalia.lib.down.file

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger
import java.io.File

class DownLoadManager {
    /**
     * Keyed by the URL passed to downVideoFile; an entry lives only while its download runs.
     */
    private val downList = HashMap<String, DownloadTask>()
    companion object {
        @get:JvmName("instance")
        private val instance by lazy { DownLoadManager() }
        fun getInstance(): DownLoadManager = instance
    }
    fun removeByPath(path :String) {
        downList.remove(path)
    }
    fun downVideoFile(path: String, chatId:Long?, isRetry:Boolean = false, success: ((File) -> Unit)?, fail: ((String) -> Unit)?) {
        // The local name is the URL's file name without extension; for example, ".../abc.mp4" is
        // saved as file "abc" inside the directory that SDCacheHelper gives for "abc".
        val fileName = FileUtils.getFileNameNoExtension(path)
        val fileDir =  SDCacheHelper.getInstance().getVideoPathByFileName(fileName) + "/"

        val localFile = fileDir + fileName
        val task = downList[path]
        Mloger.e(  "下载中 $task  总数:${downList.size}")
        if(task != null) {
            // Setting listeners on a running task replaces the ones it held, so only the latest
            // caller for this URL gets the result.
            task.onListener({
               if(localFile != it.path) {
                   Mloger.e("不是当前文件")
                   return@onListener
               }
                Mloger.e(  "完成 task  $it")
                mLaunchJob(mMain) {
                    success?.invoke(it)
                }
            }, {
                if(path != it) {
                    Mloger.e("不是当前文件")
                    return@onListener
                }
                // Deleting the partial file keeps a later call from taking it for a finished
                // download at the existence check below.
                FileUtils.deleteFile(localFile)
                Mloger.e(  "失败 task  $it")
                mLaunchJob(mMain) {
                    fail?.invoke(path)
                }
            })
        } else {
            val l = fileDir + fileName
            if (FileUtils.isFileExists(l)) {
                Mloger.e(  "文件存在 $l")
                // Unlike the download paths, an existing file is reported directly on the calling
                // thread, not through mLaunchJob.
                success?.invoke(File(l))
                return
            }
            val task = DownloadTask(path, fileDir, fileName)
            task.onListener({
                if(localFile != it.path) {
                    Mloger.e("不是当前文件")
                    return@onListener
                }
                Mloger.e(  "完成   $it")
                mLaunchJob(mMain) {
                    success?.invoke(it)
                }
            }, {
                if(path != it) {
                    Mloger.e("不是当前文件")
                    return@onListener
                }
                FileUtils.deleteFile(localFile)
                Mloger.e(  "失败   $it")
                mLaunchJob(mMain) {
                    fail?.invoke(path)
                }
            })
            // Stored before the download starts, so a task that ends at once still removes its entry.
            downList[path] = task
            task.download()
        }
    }
}
