/*
 * Prepares a video for upload as a queued task by optionally shrinking it with EpEditor and
 * reporting the resulting path through onEndCompress. computeOutputSize reads width, height,
 * rotation and bitrate, and returns null when the video should go as it is; compressVideo then
 * copies it to the video cache unchanged. runTask runs the work in a coroutine on the default
 * dispatcher under a 60-second limit, falls back to the original path on timeout, and then calls
 * end so the queue can continue.
 */
package com.jallalia.lib.upload.utils.file

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import android.media.MediaMetadataRetriever
import android.util.Size

import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class VideoCompressTask(
    val filePath: String,
    width: Int,
    height: Int,
    val callBack: FileUpLoadUtils.OnUpCallBack?,
) : ITaskQ {

    override fun runTask(end: () -> Unit) {
        mLaunch(mDefault) {
            // On timeout the suspended EpEditor wait is cancelled and result becomes null; the
            // isActive checks in the listener then keep a late result from resuming the coroutine
            // or reporting a second path.
            val result = withTimeoutOrNull(60000) {
                compressVideo()
            }
            if (result == null) {
                log("压缩超时，使用原始文件")
                callBack?.onEndCompress(filePath)
            }
            end.invoke()
        }

    }

    private suspend fun compressVideo(): String {
        log("-------------开始压缩")
        val path =
            SDCacheHelper.getInstance().videoPath + "/" + System.currentTimeMillis() + ".mp4"
        val s = computeOutputSize(filePath)
        //不压缩
        if (s == null) {
            log("不压缩 ,直接发送")
            FileUtils.copyFile(filePath, path)
            callBack?.onEndCompress(path)
            return path
        }

        log("开始压缩--" + filePath + "--" + s.width + "-----------" + s.height)
        val mVideo = EpVideo(filePath)
        val option = EpEditor.OutputOption(path)
        option.width = s.width
        option.height = s.height
        option.frameRate = 30
        option.bitRate = 3
        // Bridges EpEditor's callback into the coroutine; a failure resolves to the original
        // filePath, so the caller still gets a path to send.
        return suspendCancellableCoroutine { op ->
            EpEditor.exec(mVideo, option, object : OnEditorListener {
                override fun onSuccess() {
                    if (!op.isActive) return
                    log("压缩成功")
                    callBack?.onEndCompress(path)
                    op.resume(path)
                }

                override fun onFailure() {
                    if (!op.isActive) return
                    log("压缩失败，使用原始文件")
                    callBack?.onEndCompress(filePath)
                    op.resume(filePath)
                }

                override fun onProgress(progress: Float) {
                    log("压缩进度: ${(progress * 100).toInt()}%")
                }
            })
        }
    }

    fun computeOutputSize(path: String): Size? {
        val mMediaMetaDataRetriever = MediaMetadataRetriever()
        mMediaMetaDataRetriever.setDataSource(path)
        val width = mMediaMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
        val height = mMediaMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
        val rotationMetadata = mMediaMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ?.toIntOrNull() ?: 0
        val bit = mMediaMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLong() ?: 0
        mMediaMetaDataRetriever.release()
        if (width == null || height == null) {
            log("不压缩 ,直接发送")
            return null
        }

        val wi: Int
        val wh: Int

        var shortSize = 960
        // Scales the longer side to 960: 1920×1080 gives scale 0.5 and 960×540, and 1280×720 gives
        // 0.75 and likewise 960×540.
        val scale = shortSize / (if (width < height) height else width).toDouble()
        if (scale < 1.0) {
            wi = (width * scale).toInt()
            wh = (height * scale).toInt()
        } else {
            log("原始bit:$bit  最高:${480 * 480 * 10}")
            // Videos already within 960 on the long side are re-encoded only when their bitrate
            // exceeds 480×480×10 = 2,304,000; a missing bitrate reads as 0 and skips compression.
            if (bit <= 480 * 480 * 10) {
                log("不压缩 ,直接发送")
                return null
            }
            wi = width
            wh = height
        }

        var outWidth = wi
        var outHeight = wh
        // For 90 or 270 degree rotation the dimensions swap, so the 960×540 example becomes
        // 540×960.
        if ((rotationMetadata == 90 || rotationMetadata == 270)) {
            outWidth = wh
            outHeight = wi
        }

        log("computeOutputSize w = $width, h = $height, outW = $outWidth, outH = $outHeight")
        return Size(outWidth, outHeight)
    }

    fun log(v: String) {
        Mloger.d("视频压缩中: $v")
    }

    override fun add() {

    }
}
