/*
 * Uploads one image to group album storage as a queued task, preparing the file first according to
 * its type and size. A GIF over 5 MiB is shrunk by repeated asynchronous resizing. Other images
 * are copied to a temp folder, re-encoded to JPEG when they are not PNG or JPG, and run through
 * Luban when not original and over the limit. The remote name comes from the content MD5, and the
 * upload's end handler drops the progress listener, deletes scratch files and then calls endTask,
 * which lets the queue move on.
 */
package com.jallalia.lib.upload.utils.file

import android.graphics.Bitmap

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.upload.utils.gif.GifUtil
import com.jallalia.lib.upload.utils.gif.IResizeGifCallback
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

import java.io.File

import top.zibin.luban.Luban

/**
 * mSize is mutable because the compressed length replaces it before onSussAndSize reports it; key
 * selects the progress listener registered in UploadCallbackTask.
 */
class UpImageTask3(
    private val groupId: Long,
    private val mPath: String,
    private var mSize: Long,
    private val mOssFolder: String,
    val original: Boolean = false,//是否原图压缩还是cac
    private val mCallBack: FileUpLoadUtils.OnUpCallBack?,
    val key: Long? = 0,
) : ITaskQ {

    companion object {
        /**
         * Byte limit of 5 × 1024 × 1024 = 5,242,880; Luban receives it divided by 1024, that is
         * 5120 KB.
         */
        val MAX_SIZE = 1024 * 1024 * 5
    }

    override fun add() {

    }

    override fun runTask(endTask: () -> Unit) {
        try {
            Mloger.d("size:$mSize")
            var path = mPath
            var oldPath = ""
            val imageType = ImageUtils.getImageType(mPath)
            Mloger.d("-----$imageType")
            if (imageType == "GIF") {
                if (mSize > MAX_SIZE) {
                    gifZip(path, endTask)
                } else {
                    // Small GIFs are sent unchanged, and the empty temp path gives the end handler
                    // no scratch copy to remove.
                    upload("$mOssFolder/${FileUtils.getFileMD5ToString(path)}.gif", path, mSize, false, "", endTask)
                }
            } else {
                //首先先复制一份到临时文件夹
                if (FileUtils.isFileExists(mPath)) {
                    // The copy keeps the caller's file out of the later steps; if copying fails,
                    // path stays mPath while oldPath still names the attempted copy, which is
                    // passed on for deletion.
                    oldPath =
                        SDCacheHelper.getInstance().tempCacheImagePath + "/" + TimeUtils.getServerMillis() + "." + FileUtils.getFileExtension(mPath)
                    val copyBefore = FileUtils.copyFile(mPath, oldPath)
                    if (copyBefore) {
                        path = oldPath
                    }
                }

                Mloger.d("上传图片副本地址 $oldPath")
                var isWebP = false

                // Any other type is re-encoded to JPEG in the save cache with a .c extension, and
                // isWebP marks that file for deletion after upload even when original is true.
                if (imageType != "PNG" && imageType != "JPG") {
                    val savePath =
                        SDCacheHelper.getInstance().saveCacheImagePath + "/" + TimeUtils.getServerMillis() + ".c"
                    ImageUtils.save(ImageUtils.getBitmap(path), savePath, Bitmap.CompressFormat.JPEG)
                    Mloger.e("---是否压缩--- 保存成功 ")
                    path = savePath
                    isWebP = true
                }
                val newPath: String
                val newFileName: String
                //非原图且超过5M才需要压缩
                if (!original && mSize > MAX_SIZE) {
                    // Luban skips inputs under ignoreBy kilobytes; with a single loaded path the
                    // result list holds one file, whose length replaces mSize.
                    var listFiles: MutableList<File> =
                        Luban.with(BaseApp.instance()).load(path)
                            .ignoreBy(MAX_SIZE / 1024)
                            .setTargetDir(
                                SDCacheHelper.getInstance().saveCacheImagePath
                            ) // 设置压缩后文件存储位置
                            .get() as MutableList<File>
                    Mloger.d("压缩后size:${listFiles[0].length()}")
                    mSize = listFiles[0].length()
                    newPath = listFiles[0].path
                    // The converted copy is not needed once Luban has written its own file.
                    if (isWebP && path != newPath) FileUtils.deleteFile(path)
                    newFileName = "$mOssFolder/${FileUtils.getFileMD5ToString(listFiles[0])}.jpg"
                } else {
                    newPath = path
                    // Naming by content MD5 gives identical images the same remote key, with a
                    // .jpg suffix whatever the source type was.
                    newFileName = "$mOssFolder/${FileUtils.getFileMD5ToString(newPath)}.jpg"
                }
                Mloger.e("---是否压缩-----------------$newPath-------------------$original  ")
                upload(newFileName, newPath, mSize, isWebP, oldPath, endTask)
            }
        } catch (e: Exception) {
            // Any exception reports failure, drops the progress listener and, after a 200 ms
            // pause, releases the queue.
            mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
            UploadCallbackTask.getInstance().removerBack(key)
            Thread.sleep(200)
            endTask.invoke()
        }

    }

    private fun gifZip(newPath: String, endTask: () -> Unit) {
        val output =
            SDCacheHelper.getInstance().tempCacheImagePath + "/" + TimeUtils.getServerMillis() + "." + FileUtils.getFileExtension(
                newPath
            )
        GifUtil.resizeGifWithMultiThreadsAsync(newPath,
            output, object : IResizeGifCallback {
                // A result still over 5 MiB is resized again from the path the callback reports;
                // otherwise it is uploaded, and output is handed over as the temp file to delete
                // when the upload ends.
                override fun onSuccess(input: String?, compressSize: Long?) {
                    if (compressSize != null) {
                        if (compressSize > MAX_SIZE) {
                            input?.let {
                                gifZip(it, endTask)
                            }
                        } else {
                            input?.let {
                                upload("$mOssFolder/${FileUtils.getFileMD5ToString(it)}.gif", it, compressSize, false, output, endTask)
                            }
                        }
                    }
                }

                override fun onFailed(input: String?) {
                    // The failure is reported, the listener removed and the queue released.
                    mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                    UploadCallbackTask.getInstance().removerBack(key)
                    endTask.invoke()
                }

            })
    }

    /**
     * The remote name gets the prefix groupId_on/, and progress is forwarded only while a listener
     * is registered under key.
     */
    private fun upload(newFileName: String, newPath: String, size: Long, isWebP: Boolean, tempFilePath: String, endTask: () -> Unit) {
        Mloger.e("debug:${SPUtils.get("Debug", "isDebugOpen", false)}")
        val builder = UpLoadClient.with().asGroupAlbum()
        SPUtils.get("Debug", "isOpen", false)
        builder
            .name("${groupId}_on/$newFileName")
            .path(newPath)
            .suss {
                mCallBack?.onSussAndSize(size, it.url)
            }
            .fail {
                mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
            }
            .progress {
                UploadCallbackTask.getInstance().getBack(key)?.onProgress(key, it)
            }
            .end {
                try {
                    UploadCallbackTask.getInstance().removerBack(key)
                    // Deleting newPath is limited to files under the save cache path, where the
                    // JPEG conversion and the Luban output are written; tempFilePath is removed
                    // separately below.
                    if (!original || isWebP) {
                        // 删除掉原始文件和压缩文件
                        if (newPath.contains(SDCacheHelper.getInstance().saveCacheImagePath)) {
                            FileUtils.deleteFile(newPath)
                        }
                    }
                    FileUtils.deleteFile(tempFilePath)
                    // The 200 ms pause and the cleanup come before endTask, so the next queued
                    // task starts only afterwards.
                    Thread.sleep(200)
                    Mloger.d("-----结束上传")
                    endTask.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
    }


}
