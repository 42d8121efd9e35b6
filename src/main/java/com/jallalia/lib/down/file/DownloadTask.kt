/*
 * Runs one download through its own DownloadUtil and sends the outcome to a single success and
 * fail pair set by onListener. On either outcome it first drops its entry from DownLoadManager's
 * map, then notifies, then clears both listeners.
 */
package com.jallalia.lib.down.file

import com.tencent.mars.xlog.Mloger
import java.io.File

class DownloadTask(val mUrl: String, val mSaveDir: String, val mFileName: String) {
    private var downloadUtil: DownloadUtil
    private var success: ((File) -> Unit)? = null
    private var fail: ((String) -> Unit)? = null
    init {
        downloadUtil = DownloadUtil()
    }

    /**
     * Overwrites any earlier pair; the fields are read only when the download ends, so this may be
     * called before or during a download.
     */
    fun onListener( success: ((File) -> Unit)?, fail: ((String) -> Unit)? ) {
        this.success = success
        this.fail = fail
    }
    fun download() {
        downloadUtil.download(
            mUrl,
            mSaveDir,
            mFileName,
            object : DownloadUtil.OnDownloadListener {
                /**
                 * 下载成功
                 */
                override fun onDownloadSuccess() {
                    Mloger.e("onDownloadSuccess")
                    // Removing the entry before notifying means a callback that calls
                    // downVideoFile again for this URL does not attach to this finished task.
                    DownLoadManager.getInstance().removeByPath(mUrl)
                    success?.invoke( File(mSaveDir + mFileName))
                    this@DownloadTask.success = null
                    this@DownloadTask.fail = null
                }

                /**
                 * @param progress
                 * 下载进度
                 */
                override fun onDownloading(progress: Int) {
                }

                /**
                 * 下载失败
                 */
                override fun onDownloadFailed() {
                    Mloger.e("onDownloadFailed")
                    DownLoadManager.getInstance().removeByPath(mUrl)
                    fail?.invoke( mUrl)
                    this@DownloadTask.success = null
                    this@DownloadTask.fail = null
                }
            })

    }
}
