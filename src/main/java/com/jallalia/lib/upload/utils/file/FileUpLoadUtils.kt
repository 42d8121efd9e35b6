/*
 * Starts uploads of images, voice notes, videos, text and other files, with callers sharing one
 * instance. Images, compressed videos and generic files become task objects added to three lazily
 * created TaskQ queues. Voice notes, ready videos and text go straight to UpLoadClient. Local
 * media is first named by the MD5 of its content and moved or copied into the SDCacheHelper cache.
 * Videos get a first-frame JPEG cover, which is uploaded before the video. Keys from
 * onStartReturnKey or onStartCompress are registered with UploadCallbackTask. Failures raised here
 * reach OnUpCallBack.onFail through onCallBackFail, at least one second later on mMain.
 */
package com.jallalia.lib.upload.utils.file

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.queue.TaskQ
import com.jallalia.lib.upload.R
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.tencent.mars.xlog.Mloger
import java.nio.charset.Charset

class FileUpLoadUtils {

    companion object {
        /**
         * Time in microseconds passed to getFrameAtTime. With OPTION_CLOSEST it yields the frame
         * nearest 1 µs, which is saved as the cover.
         */
        const val FIRST_FRAME = 1L
        @JvmField
        val instance = FileUpLoadUtils()

        fun getInstance() = instance
    }

    /**
     * Holds VideoCompressTask jobs and is created on first local video.
     */
    private var taskVideoCompress: TaskQ? = null
    /**
     * Holds UpImageTask2 and UpImageTask3 jobs. It is internal, so other classes in the module can
     * reach it.
     */
    internal var taskQueue: TaskQ? = null
    /**
     * Holds UpFileTask jobs and is created on the first uploadFile call.
     */
    private var taskFileQueue: TaskQ? = null

    /*上传文件====================================================================================================================================================*/

    @Synchronized
    fun uploadImageFile(fileFolderType: UpEnum, localPath: String, chatId: Long?, original: Boolean = false, callBack: OnUpCallBack?) {
        // @Synchronized covers only this check and the launch; the task is added later inside the
        // launched block.
        if (null == taskQueue) taskQueue = TaskQ()
        // The key is obtained before the task exists. A null callBack gives a null key, which is
        // still passed to addBack.
        val realcallback = callBack?.onStartReturnKey(localPath)
        UploadCallbackTask.instance.addBack(realcallback)
        mLaunch(mDefault) {
            val task = UpImageTask2(fileFolderType, localPath, SDCacheHelper.OSS_IMAGE, original, callBack, realcallback)
            taskQueue?.addFunc(task)
            Mloger.e("现在的队列数---" + taskQueue?.size())
        }
    }

    @Synchronized
    fun uploadGroupImageFile(
        groupId: Long,
        localPath: String,
        size: Long,
        original: Boolean = false,
        callBack: OnUpCallBack?
    ) {
        if (null == taskQueue) taskQueue = TaskQ()
        val realcallback = callBack?.onStartReturnKey(localPath)
        UploadCallbackTask.instance.addBack(realcallback)
        mLaunchJob(mDefault) {
            // Unlike uploadImageFile, this variant carries groupId and size into UpImageTask3 and
            // launches through mLaunchJob.
            val task = UpImageTask3(groupId, localPath, size, SDCacheHelper.OSS_IMAGE, original, callBack, realcallback)
            taskQueue?.addFunc(task)
            Mloger.e("现在的队列数---" + taskQueue?.size())
        }
    }

    /**
     * 本地存在的语音文件 移动到语音缓存文件夹
     *
     * @param fileFolderType  上传类型
     * @param localPath       本地路径
     * @param chatId          语音id
     * @param callBack        回调
     */
    fun uploadVoiceFile(
        fileFolderType: UpEnum,
        localPath: String,
        chatId: Long?,
        callBack: OnUpCallBack?
    ) {
        // Naming by content MD5 maps the same recording to one path: digest d gives cache file d
        // and object OSS_VOICE/d.amr.
        val voiceName = FileUtils.getFileMD5ToString(localPath)
        val newVoicePath = SDCacheHelper.instance.getVoicePathByFileName(voiceName) + "/" + voiceName
        val voiceOssName = SDCacheHelper.OSS_VOICE + "/" + voiceName + ".amr"
        // moveFile has already sent onStart and, on failure, the delayed onFail, so a false result
        // just stops here.
        if (!moveFile(localPath, newVoicePath, true, callBack)) return
        uploadFileByOss(fileFolderType, newVoicePath, voiceOssName, callBack)
    }

    /**
     * 已存在的语音文件  直接上传
     *
     * @param fileFolderType  上传类型
     * @param localPath       本地路径
     * @param voiceNewName    语音id
     * @param callBack        回调
     */
    fun uploadVoiceFile(fileFolderType: UpEnum, localPath: String, voiceNewName: String, callBack: OnUpCallBack?) {
        // voiceNewName is used as the whole OSS object name with no folder or extension added, and
        // onStart is not called.
        uploadFileByOss(fileFolderType, localPath, voiceNewName, callBack)
    }

    /**
     * 本地文件需要压缩上传
     *
     * @param localPath       本地路径
     * @param callBack        回调
     */
    @Synchronized
    fun uploadLocalVideoFile(localPath: String, callBack: OnUpCallBack?) {
        if (null == taskVideoCompress) taskVideoCompress = TaskQ()
        mLaunch(mDefault) {
            //获取视频封面
            val videoName = "" + System.currentTimeMillis() + localPath.hashCode()
            val newImagePath = SDCacheHelper.instance.snapshotPath + "/" + videoName

            //判断加快压缩
            val mmr = MediaMetadataRetriever()//实例化MediaMetadataRetriever对象
            mmr.setDataSource(localPath)//初始化

            // A missing or non-numeric height or width ends the task with onStart followed by a
            // failure callback.
            val lastHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            val lastWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            if (null == lastHeight || null == lastWidth) {
                mmr.release()
                callBack?.onStart(localPath)
                onCallBackFail(StringUtils.getString(R.string.upload_upload_failed), callBack)
                return@mLaunch
            }
            val rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            val time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // 按长边缩放到960
            val rr = 960F / if (lastWidth < lastHeight) lastHeight.toFloat() else lastWidth.toFloat()
            // height takes the scaled source width and width the scaled source height. For
            // 1920x1080 that gives height 960 and width 540.
            val height = (lastWidth * rr).toInt()      //压缩后通过Matrix的宽和高
            val width = (lastHeight * rr).toInt()     //压缩后通过Matrix的宽和高
            val bytes  = mmr.getFrameAtTime(FIRST_FRAME, MediaMetadataRetriever.OPTION_CLOSEST)
            mmr.release()
            // For rotation "90" the pair goes to compressByScale as (width, height), otherwise as
            // (height, width). In the example that is (540, 960) or (960, 540).
            val imgVideo = ImageUtils.compressByScale(bytes, if (rotation == "90") width else height, if (rotation == "90") height else width, true)
            val imgBitmap  =    ImageUtils.compressByQuality(imgVideo, 30, true)
            ImageUtils.save(imgBitmap, newImagePath, Bitmap.CompressFormat.JPEG, true )
            // The key is requested only after the cover is saved. onStartCompress gets the source
            // path, cover path and duration in milliseconds as text, or "" when no duration
            // exists.
            val realcallback = callBack?.onStartCompress(localPath, newImagePath, time ?: "")
            UploadCallbackTask.instance.addBack(realcallback)
            if (null == taskVideoCompress) taskVideoCompress = TaskQ()
            // VideoCompressTask receives the scaled pair in the non-rotated order.
            val task = VideoCompressTask(localPath, height, width, callBack)
            taskVideoCompress?.addFunc(task)
        }
    }

    /**
     * 本地存在的视频文件 移动到视频缓存文件夹后上传
     *
     * @param fileFolderType  上传类型
     * @param localPath       本地路径
     * @param isMove          是否移动（否则复制）
     * @param callBack        回调
     */
    fun uploadVideoFile(
        fileFolderType: UpEnum,
        localPath: String,
        chatId: Long?,
        isMove: Boolean = true,
        callBack: OnUpCallBack?
    ) {

        val fileName = FileUtils.getFileMD5ToString(localPath)
        val videoOssName = SDCacheHelper.OSS_VIDEO + "/" + fileName + ".mp4"
        val snapshotOssName = SDCacheHelper.OSS_SNAPSHOT + "/" + fileName + ".jpg"
        val newVideoPath = SDCacheHelper.instance.getVideoPathByFileName(fileName) + "/" + fileName
        val newSnapshotPath = SDCacheHelper.instance.snapshotPath + "/" + fileName + ".jpg"

        //复制或者移动文件到当前用户的目录
        if (!moveFile(localPath, newVideoPath, isMove, null)) {
            callBack?.onStart(localPath, newSnapshotPath)
            onCallBackFail(StringUtils.getString(R.string.upload_file_move_exception), callBack)
            return
        }
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(newVideoPath)

        // The cover is taken from the moved or copied file, not the source.
        val img = mmr.getFrameAtTime(FIRST_FRAME, MediaMetadataRetriever.OPTION_CLOSEST)
        mmr.release()
        val imgBitmap  =    ImageUtils.compressByQuality(img, 30, true)
        ImageUtils.save(imgBitmap, newSnapshotPath, Bitmap.CompressFormat.JPEG, true )
        val realcallback = callBack?.onStartReturnKey(newVideoPath, newSnapshotPath)
        UploadCallbackTask.instance.addBack(realcallback)
        // 先上传封面，成功后再上传视频
        uploadFileByOss(fileFolderType, newSnapshotPath, snapshotOssName, object : OnUpCallBack {
            override fun onSuss(vararg path: String) {
                // path[0] is the first path reported by the cover upload's success handler. It
                // becomes the imagePath for UploadVideoCallBack, and realcallback becomes the key.
                uploadVideoFile(
                    fileFolderType, realcallback,
                    videoOssName, newVideoPath, path[0], callBack
                )
            }

            override fun onFail(errMsg: String) {
                onCallBackFail(errMsg, callBack)
            }
        })
    }

    private fun uploadVideoFile(
        fileFolderType: UpEnum,
        chatId: Long?,
        voiceName: String,
        videoPath: String,
        imagePath: String,
        callBack: OnUpCallBack?
    ) {
        // chatId, filled by the public overload with the onStartReturnKey key, goes both into
        // UploadVideoCallBack and into realTimeKey for progress and end reporting.
        uploadFileByOss(
            fileFolderType, videoPath, voiceName,
            UploadVideoCallBack(
                callBack,
                imagePath,
                chatId,
                this
            ),
            chatId
        )
    }

    /**
     * 通过oss上传txt
     *
     * @param txt      加密后的txt
     * @param callBack 回调
     */
    fun uploadBigTxt(txt: String, callBack: OnUpCallBack?) {
        // The name is the MD5 of the text itself, so equal texts map to the same
        // OSS_BIG_TXT/<md5>.txt object name.
        val fileName = EncryptUtils.encryptMD5ToString(txt)
        val txtOssName = SDCacheHelper.OSS_BIG_TXT + "/" + fileName + ".txt"
        Mloger.e("$txtOssName-----------------------$txt")
        //启动任务
        callBack?.onStart()
        //启动任务
        UpLoadClient.with()
            .asTransFile()
            .name(txtOssName)
            .fileByte(txt.toByteArray(Charset.forName("utf-8")))
            .suss(
                UploadBigTxtSuss(
                    callBack
                )
            )
            .fail {
                onCallBackFail(
                    StringUtils.getString(R.string.upload_upload_failed),
                    callBack
                )
            }
            .start()
    }

    /**
     * 通过oss上传txt
     *
     * @param txt      加密后的txt
     * @param callBack 回调
     */
    fun uploadTxt(txt: String, type: String, callBack: OnUpCallBack?) {
        val fileName = EncryptUtils.encryptMD5ToString(txt)
        // type is used verbatim as the folder prefix; type "a" gives a/<md5>.txt.
        val txtOssName = type + "/" + fileName + ".txt"
        Mloger.e("$txtOssName-----------------------$txt")
        //启动任务
        callBack?.onStart()
        //启动任务
        UpLoadClient.with()
            .asTransFile()
            .name(txtOssName)
            .fileByte(txt.toByteArray(Charset.forName("utf-8")))
            .suss(
                UploadTxtSuss(
                    callBack
                )
            )
            .fail {
                onCallBackFail(
                    StringUtils.getString(R.string.upload_upload_failed),
                    callBack
                )
            }
            .start()
    }

    /**
     * 上传任意文件（本地存在的文件）
     *
     * @param fileFolderType  上传类型
     * @param localPath       本地路径
     * @param callBack        回调
     */
    fun uploadFile(fileFolderType: UpEnum, localPath: String, callBack: OnUpCallBack) {
        // onStart runs on the calling thread before the task is queued; callBack must not be null
        // here.
        callBack.onStart(localPath)   //上传文件开始
        val extension = FileUtils.getFileExtension(localPath)
        // For report.pdf this gives file/<type>/<md5>.pdf. An empty extension leaves no trailing
        // dot.
        val fileName = "file/" + FileUtils.getFileType(localPath) + "/" + FileUtils.getFileMD5ToString(localPath) + if (!TextUtils.isEmpty(
                extension
            )
        ) ".$extension" else ""
        if (null == taskFileQueue) taskFileQueue = TaskQ()
        val task = UpFileTask(fileFolderType, localPath, fileName, callBack)
        taskFileQueue?.addFunc(task)
    }

    /**
     * 延迟一秒后在主线程回调失败
     */
    internal fun onCallBackFail(errMsg: String, callBack: OnUpCallBack?) {
        // A null callback makes failure silent.
        if (null == callBack) return
        mLaunch(mMain) {
            // Every failure in this class passes through here, so each adds a one-second wait
            // before onFail.
            mDelay(1000)    //1秒后
            callBack.onFail(errMsg)
        }
    }

    //移动文件到用户目录
    private fun moveFile(oldPath: String, newPath: String, isMove: Boolean = true, callBack: OnUpCallBack?): Boolean {
        Mloger.e("开始移动---$oldPath----$newPath")
        // This is a substring test, so a source path equal to or containing the target path counts
        // as already in place and nothing is copied.
        if (oldPath.contains(newPath)) {
            callBack?.onStart(oldPath)
            return true
        }
        // Callers in this class name the target by the source's MD5, so an existing target holds
        // the same content. The source is deleted here whatever isMove is.
        if (FileUtils.isFileExists(newPath)) {
            FileUtils.deleteFile(oldPath)
            callBack?.onStart(newPath)
            return true
        } else if (FileUtils.copyOrMoveFile(oldPath, newPath, isMove)) {
            Mloger.e("移动中---$oldPath----$newPath")
            callBack?.onStart(newPath)
            return true
        } else {
            // On failure onStart still fires, with the old path, so the caller sees start before
            // the delayed failure.
            Mloger.e("移动失败---$oldPath----$newPath")
            callBack?.onStart(oldPath)
            onCallBackFail(
                StringUtils.getString(R.string.upload_file_move_exception),
                callBack
            )
            return false
        }
    }

    /**
     * realTimeKey defaults to 0L and feeds both the progress and end handlers. Success is wrapped
     * by UploadFileByOssSuss, and any failure becomes the generic upload_upload_failed message.
     */
    private fun uploadFileByOss(
        type: UpEnum,
        path: String,
        ossFileName: String,
        callBack: OnUpCallBack?,
        realTimeKey: Long? = 0L
    ) {
        UpLoadClient.with()
            .asUpEnum(type)
            .path(path)
            .name(ossFileName)
            .suss(
                UploadFileByOssSuss(
                    callBack
                )
            )
            .fail {
                onCallBackFail(
                    StringUtils.getString(R.string.upload_upload_failed),
                    callBack
                )
            }.progress(
                UploadFileByOssProgress(realTimeKey)
            ).end(
                UploadFileByOssEnd(realTimeKey)
            )
            .start()
    }

    /**
     * Only onSuss and onFail must be implemented. The key methods return 0 by default, and the
     * other callbacks do nothing.
     */
    interface OnUpCallBack {
        /**
         * 返回key
         */
        fun onStartReturnKey(vararg path: String): Long = 0

        /**
         * 开始上传
         */
        fun onStart(vararg path: String) {}

        /**
         * 开始压缩
         */
        fun onStartCompress(vararg path: String): Long = 0

        /**
         * 结束压缩
         */
        fun  onEndCompress(vararg path: String)  {}


        /**
         * 上传成功
         */
        fun onSuss(vararg path: String)

        /**
         * 语音转文字回调
         */
        fun onVoiceTxtSuss(vararg path: String) {}

        fun onSussAndSize(size: Long, vararg path: String) {}

        /**
         * 上传失败
         */
        fun onFail(errMsg: String)
    }
}
