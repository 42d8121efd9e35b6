/*
 * Turns the media picked in PictureSelector, carried in the result Intent, into outgoing chat
 * messages. Each LocalMedia is logged, then classed as an image or an mp4 video and built into a
 * MsgImage or a MsgVideo. The class comes from sniffing the file's image type, with the picker's
 * MIME type as the fallback. All images are sent first, then all videos. Each send goes through
 * MessageClient bound to the activity's identify and type.
 */
package com.jallalia.module.im.ui.chat

import android.content.Intent
import android.os.Build
import com.blankj.utilcode.util.ImageUtils
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.ui.editPath
import com.jallalia.lib.sticket.ui.finalPath
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.utils.MsgImageUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mars.xlog.Mloger

internal class ChatActivityResultSelectedMedia(
    private val data: Intent?,
    private val activity: ChatActivity,
) {

    fun run() {
        val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
        Mloger.d("RESULT_TYPE_PICTURE selectList = ${selectList.size}")
        selectList.forEach {
            Mloger.d("media-> $it")
            Mloger.i("是否压缩:${it.isCompressed}")
            Mloger.i("压缩:${it.compressPath}")
            Mloger.i("原图:${it.getPath()}")
            Mloger.i("是否裁剪:${it.isCut}")
            Mloger.i("裁剪:${it.cutPath}")
            Mloger.i("是否开启原图:${it.isOriginal}")
            Mloger.i("原图路径:${it.originalPath}")
            Mloger.i("图片编辑图片:${it.editPath}")
            Mloger.i("Android Q 特有Path:${it.androidQToPath}")
            Mloger.i("mineType:${it.mimeType}")

        }
        // The original-image flag covers the whole batch: it is stored in every MsgImage and
        // passed to every image send.
        val isOriginal = data?.getBooleanExtra("isOriginal", false) ?: false

        val listImg = ArrayList<MsgImage>()
        val listVideo = ArrayList<MsgVideo>()

        // On Android Q and later the file type is sniffed from androidQToPath, otherwise from
        // finalPath; mp4 items skip sniffing entirely.
        selectList.forEach { localMedia ->
            //返回图片类型
            val imageType =
                if (localMedia.mimeType == "video/mp4") ImageUtils.ImageType.TYPE_UNKNOWN
                else ImageUtils.getImageType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) localMedia.androidQToPath else localMedia.finalPath)
            Mloger.d("imageType:$imageType")
            // A recognised image type forces the "image/" prefix whatever the MIME type says; an
            // unknown type falls back to the picker's MIME type.
            val pictureType =
                if (imageType == ImageUtils.ImageType.TYPE_UNKNOWN) {
                    localMedia.mimeType
                } else {
                    "image/$imageType"
                }
            Mloger.d("pictureType:$pictureType")
            // An item that is neither an image nor exactly "video/mp4" matches neither branch and
            // produces no message.
            when {
                pictureType.startsWith("image") -> {
                    val msgImage = MsgImage(
                        localMedia.finalPath,
                        localMedia.width,
                        localMedia.height,
                        localMedia.size,
                        isOriginal.toInt()
                    )
                    Mloger.d("msgImage1:$msgImage")
                    // Called before the image is queued, so whatever this does to msgImage is what
                    // gets sent.
                    MsgImageUtil.changeOrientation(msgImage)
                    Mloger.d("msgImage2:$msgImage")
                    listImg.add(msgImage)
                }
                pictureType == "video/mp4" -> {
                    var path =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) localMedia.androidQToPath else localMedia.finalPath
                    // The Q-specific path can be empty, in which case finalPath is used instead.
                    if (path.isEmpty()) {
                        path = localMedia.finalPath
                    }
                    val msgVideo =
                        MsgVideo(path, localMedia.duration.toInt(), "")
                    Mloger.d("msgVideo:$msgVideo")
                    listVideo.add(msgVideo)
                }
            }
        }
        for (msg in listImg) {
            MessageClient.with(activity.identify!!, activity.type!!)
                .asImageMsg(JsonUtils.getJsonStr(msg), isOriginal)
                .send()
        }

        for (msg in listVideo) {
            // Runs after the image loop, so in a mixed batch every image reaches MessageClient
            // before any video.
            MessageClient.with(activity.identify!!, activity.type!!)
                .asVideo(msg.videoPath, msg.duration, true, msg.w, msg.h)
                .send()
        }

        listImg.clear()
        listVideo.clear()
    }
}
