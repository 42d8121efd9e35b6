/*
 * Uploads one local image as a queued task. It copies the source into the temp cache and
 * re-encodes any type other than PNG or JPG as JPEG. It then uploads the file as is when original
 * is true, or after Luban compression otherwise. Success, failure and progress go to mCallBack and
 * to the progress listener registered under key. The uploader's end callback deletes the files
 * made here, waits briefly and calls endTask, which the catch block also calls when preparation
 * throws.
 */
package com.jallalia.lib.upload.utils.file

import android.graphics.Bitmap

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

import java.io.File

import top.zibin.luban.Luban

/**
 * 描述:上传图片的子任务
 *
 *  是否开启无损上传,默认false则压缩图片
 * original boolean
 */
class UpImageTask2(
    private  val fileFolderType: UpEnum,
    private val mPath: String,
    private val mOssFolder: String,
    val original: Boolean = false,
    private val mCallBack: FileUpLoadUtils.OnUpCallBack?,
    val key:Long?=0
) : ITaskQ {
    /**
     * Nothing happens on enqueue; all work is done in runTask.
     */
    override fun add() {
    }

    /**
     * endTask lets the queue move on, so it is called only after the asynchronous upload ends, not
     * when this method returns.
     */
    override fun runTask(endTask: () -> Unit) {
        try {
            // newPath is the file each later step reads: first mPath, then the copy, the JPEG
            // conversion and, when compressing, the Luban output.
            var newPath = mPath
            //临时文件的地址
            var tempFilePath = ""
            Mloger.d("上传图片原始地址:$mPath")
            // If the source is missing or the copy fails, newPath stays at mPath. The temp name is
            // server millis plus the source extension, so a.png becomes <millis>.png.
            if (FileUtils.isFileExists(mPath)) {
                //拷贝一份到临时地址
                tempFilePath = SDCacheHelper.getInstance().tempCacheImagePath + '/' +
                        TimeUtils.getServerMillis() + '.' + FileUtils.getFileExtension(
                    mPath
                )
                if (FileUtils.copyFile(mPath, tempFilePath)) {
                    Mloger.d("图片副本复制成功:$tempFilePath")
                    newPath = tempFilePath
                }
            }
            Mloger.d("图片新地址 newPath:$newPath")

            // Any type other than PNG or JPG is decoded to a bitmap and rewritten as JPEG into the
            // save cache directory.
            val imageType = ImageUtils.getImageType(newPath)
            //是否已另存为JPG
            var isNeedSaveJPG = false
            Mloger.d("-----getImageType:$imageType")
            if (imageType != "PNG" && imageType != "JPG") {
                var savePath = SDCacheHelper.getInstance().saveCacheImagePath + '/' +
                        TimeUtils.getServerMillis() +
                        ".c"
                ImageUtils.save(
                    ImageUtils.getBitmap(newPath),
                    savePath,
                    Bitmap.CompressFormat.JPEG
                )
                newPath = savePath
                isNeedSaveJPG = true
                Mloger.e("---是否压缩--- 保存成功 newPath:" + newPath)
            }

            //是否开启无损原图上传
            if (original) {
                // The remote name is the folder plus the content MD5, e.g. folder/<md5>.jpg, so
                // identical content gets the same name.
                var newFileName = mOssFolder + "/" + FileUtils.getFileMD5ToString(newPath) + ".jpg"
                Mloger.e("---是否压缩-----------------original:" + !original)
                Mloger.e("---是否压缩-----------------newPath:" + newPath)
                Mloger.e("---是否压缩-----------------newFileName:" + newPath)
                UpLoadClient.with()
                    .asUpEnum(fileFolderType)
                    .name(newFileName)
                    .path(newPath)
                    .suss {
                       mCallBack?.onSuss(it.url)
                    }
                    .fail {
                        mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                    }
                    .progress {
                        // Progress reaches only the listener registered under key, if any.
                        UploadCallbackTask.getInstance().getBack(key)?.onProgress(key,it)
                    }
                    .end {
                        // Cleanup order: unregister the progress listener, delete the converted
                        // JPEG if it lies in the save cache, delete the temp copy, then wait and
                        // end the task.
                        try {
                            UploadCallbackTask.getInstance().removerBack(key)
                            if (isNeedSaveJPG) {
                                if (newPath.contains(
                                        SDCacheHelper.getInstance().saveCacheImagePath
                                    )
                                ) {
                                    FileUtils.deleteFile(
                                        newPath
                                    )
                                }
                            }

                            // tempFilePath is empty when no copy was made.
                            FileUtils.deleteFile(tempFilePath)
                            // 短暂延时后再结束任务
                            Thread.sleep(200)
                            Mloger.d("-----结束上传")
                            endTask()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .start()
            } else {
                // Luban writes its output to the save cache directory. Images at or below the
                // ignoreBy threshold may come back as the input file itself.
                val list: List<File?> = Luban.with(BaseApp.instance()).load(newPath)
                    .ignoreBy(200)
                    .setTargetDir(SDCacheHelper.getInstance().saveCacheImagePath)
                    .get()
                Mloger.d("压缩完成:$list")
                // This keeps the pre-compression path, so the end callback can delete the JPEG
                // conversion apart from the compressed output.
                val convertedPath = newPath
                // Only the first result is used, since one path was loaded.
                newPath = list[0]!!.path
                val newFileName = mOssFolder + "/" +
                        FileUtils.getFileMD5ToString(list.get(0)) + ".jpg"

                Mloger.e("---是否压缩-----------------original:" + !original)
                Mloger.e("---是否压缩-----------------newPath:" + newPath)
                Mloger.e("---是否压缩-----------------newFileName:" + newPath)
                UpLoadClient.with()
                    .asUpEnum(fileFolderType)
                    .name(newFileName)
                    .path(newPath)
                    .suss {
                        mCallBack?.onSuss(it.url)
                    }
                    .fail {
                        mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
                    }
                    .progress {
                        UploadCallbackTask.getInstance().getBack(key)?.onProgress(key,it)
                    }
                    .end {
                        try {
                            UploadCallbackTask.getInstance().removerBack(key)
                            // The conversion is deleted here only when Luban produced a different
                            // file. If both paths match, the next check handles it.
                            if (isNeedSaveJPG && convertedPath != newPath) {
                                FileUtils.deleteFile(convertedPath)
                            }
                            // Only files under the save cache are deleted, so a returned input
                            // elsewhere, such as the caller's file, is kept.
                            if (newPath.contains(SDCacheHelper.getInstance().saveCacheImagePath)) {
                                FileUtils.deleteFile(newPath)
                            }
                            FileUtils.deleteFile(tempFilePath)
                            // 短暂延时后再结束任务
                            Thread.sleep(200)
                            Mloger.d("-----结束上传")
                            endTask()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    .start()
            }
        } catch (e: Exception) {
            // An exception from copying, conversion, compression or an empty Luban list reports
            // failure and unregisters progress. The task still ends after the delay, so the queue
            // continues.
            mCallBack?.onFail(StringUtils.getString(R.string.upload_upload_failed))
            UploadCallbackTask.getInstance().removerBack(key)
            // 短暂延时后再结束任务
            Thread.sleep(200)
            endTask()
        }
    }
}
