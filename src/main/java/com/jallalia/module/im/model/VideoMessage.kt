/*
 * Represents a chat video message and draws it in a chat bubble. The message is an IMBeanMessage
 * whose msg field holds a MsgVideo serialized as JSON, with the video path, duration, snapshot
 * path and width/height. The constructors record a new video file, take explicit paths, or wrap an
 * existing stored message. showMessage sizes the snapshot from the stored dimensions, or from the
 * loaded bitmap when the width is zero. In that case it saves the measured size through
 * saveImageData, so later renders can skip the bitmap measurement. Send status decides whether the
 * bubble shows the compression spinner, the upload progress or the play icon with duration.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.progress.UploadCallbackTask
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger

class VideoMessage : BaseMessage {
    var videoName = ""
    var imageName = ""
    /**
     * Both radii are currently 6 dp, so the self and other corner layouts in showMessage produce
     * the same shape until one value changes.
     */
    val miniRadius = dpx(6f)
    val normalRadius = dpx(6f)

    constructor(videoPath: String, time: Int) {
        // The names come from the MD5 of the file content, so the same recording always maps to
        // the same .mp4 and .jpg names.
        val key = FileUtils.getFileMD5ToString(videoPath)
        videoName = "$key.mp4"
        imageName = "$key.jpg"
        FileUtils.rename(videoPath, videoName)
        val cachedVideoPath = SDCacheHelper.getInstance().videoPath + "/" + videoName
        val imgPath = SDCacheHelper.getInstance().snapshotPath + "/" + imageName

        // The snapshot is a frame scaled into 320x480, re-encoded at quality 30 and saved as JPEG;
        // the true flags recycle the intermediate bitmaps.
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(cachedVideoPath)

            ImageUtils.save(
                ImageUtils.compressByQuality(
                    ImageUtils.compressByScale(
                        media.frameAtTime,
                        320,
                        480,
                        true
                    ), 30, true
                ), imgPath, Bitmap.CompressFormat.JPEG, true
            )
        } finally {
            // Releasing in finally frees the native retriever even when frame extraction or saving
            // throws; the exception still leaves the constructor.
            media.release()
        }

        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(
            MsgVideo(cachedVideoPath, time, imgPath)
        )
        message?.contentType = IMElemType.Video
        message?.isSelf = true
        // extra keeps the local snapshot path, which showMessage uses as a thumbnail for recent
        // self-sent messages; createTime starts that two-minute window.
        message?.extra = imgPath
        message?.createTime = TimeUtils.getServerMillis()
    }

    constructor(msg: IMBeanMessage) {
        message = msg
    }

    /**
     * The Long duration is cut to Int by toInt(), so values above Int.MAX_VALUE wrap.
     */
    constructor(path: String, imagePath: String, duration: Long) : this(path, imagePath, duration.toInt())

    constructor(path: String, imagePath: String, duration: Int) {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(
            MsgVideo(path, duration, imagePath)
        )
        message?.contentType = IMElemType.Video
        message?.isSelf = true
        message?.extra = imagePath
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(
            R.string.im_summary_video
        )
    }

    override fun getSummaryFull() = getSummary()

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    /**
     * Replaces the whole JSON with a new MsgVideo built from these three values; content type,
     * flags and times stay as they are.
     */
    fun setMessage(path: String, imagePath: String, duration: Int) {
        message?.msg = JsonUtils.getJsonStr(
            MsgVideo(path, duration, imagePath)
        )
    }

    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        // maxSize is the limit for the longer edge of the snapshot in both sizing paths below.
        val maxSize = DensityUtil.getPercentWidthSizeBigger(context, 300)
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_video, null)
        val imageView = view.findViewById<MsgImageView>(R.id.iv_snapshot).apply {
            if (isSelf()) {
                setRadius(normalRadius, miniRadius, normalRadius, normalRadius)
            } else {
                setRadius(miniRadius, normalRadius, normalRadius, normalRadius)
            }
        }
        val tvDuration = view.findViewById<TextView>(R.id.tv_duration)
        val flLoad = view.findViewById<FrameLayout>(R.id.fl_pb)
        val qmuiPb = view.findViewById<QMUIProgressBar>(R.id.qmui_pb)
        val video = getVideo()
        // Clearing the background lets the rounded snapshot stand alone instead of sitting inside
        // the bubble's frame.
        bubbleView.background = null
        bubbleView.addView(view)
        // A null video (empty or unparsable msg) leaves the bubble without snapshot, duration or
        // click handler, but the status overlay below still applies.
        if (video != null) {
            // 2 * 60 * 1000 = 120000 ms, so only self-sent messages younger than two minutes warm
            // Glide's disk cache on a background dispatcher; the downloaded file is discarded.
            if (message?.isSelf == true && TimeUtils.getServerMillis() - (message?.createTime
                    ?: 0) < 2 * 60 * 1000
            ) {
                // Preload the snapshot of a recently sent video
                mLaunch(mDefault) {
                    GlideApp.with(context).downloadOnly().load(video.snapshot).submit().get()
                }
            }
            // The duration is passed to millis2String, so it is read as milliseconds here.
            tvDuration.text = TimeUtils.millis2String(video.duration, TimeUtils.LOCALE_FORMAT_HM)
            if (video.w != 0) {
                // The longer edge is scaled to maxSize with the aspect ratio kept. For example
                // w=720, h=1280 and maxSize=600 give gScale=0.46875 and a 337x600 view.
                val gScale: Float =
                    maxSize * 1.0f / if (video.w < video.h) video.h.toFloat() else video.w.toFloat()
                val newWidth = (video.w * gScale).toInt()
                val newHeight = (video.h * gScale).toInt()
                imageView.layoutParams?.width = newWidth
                imageView.layoutParams?.height = newHeight
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // For recent self-sent messages the local snapshot in extra is shown as a
                // thumbnail while the remote snapshot loads.
                if (message?.isSelf == true && TimeUtils.getServerMillis() - (message?.createTime
                        ?: 0) < 2 * 60 * 1000
                ) {
                    ImageLoader.with().url(video.snapshot).placeHolder(R.color.black_dededf)
                        .zoom()
                        .thumbnail(message?.extra ?: "")
                        .into(imageView)
                } else {
                    ImageLoader.with().url(video.snapshot).placeHolder(R.color.black_dededf)
                        .zoom()
                        .into(imageView)
                }
            } else {
                // With no stored width, the bitmap is loaded within maxSize x maxSize so its real
                // size can be measured.
                ImageLoader
                    .with(imageView.context)
                    .url(video.snapshot)
                    .asBitmap()
                    .placeHolder(R.color.black_dededf)
                    .zoom()
                    .into(object : SimpleTarget<Bitmap>(maxSize, maxSize) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val width = resource.width
                            val height = resource.height
                            val gScale: Float =
                                maxSize * 1.0f / if (width < height) height.toFloat() else width.toFloat()
                            val newWidth = (width * gScale).toInt()
                            val newHeight = (height * gScale).toInt()
                            imageView.layoutParams?.width = newWidth
                            imageView.layoutParams?.height = newHeight
                            imageView.setImageBitmap(resource)
                            // Saving the scaled size makes later renders of this message take the
                            // w != 0 branch.
                            saveImageData(newWidth, newHeight)
                        }

                        // On failure a square gray placeholder is shown and nothing is saved, so
                        // the next render tries again.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            imageView.layoutParams?.width = maxSize
                            imageView.layoutParams?.height = maxSize
                            imageView.setImageResource(R.color.black_dededf)
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            imageView.layoutParams?.width = maxSize
                            imageView.layoutParams?.height = maxSize
                            // Only messages from others get the gray fill here; self-sent bubbles
                            // keep whatever image the view already holds.
                            if (!isSelf())
                                imageView.setImageResource(R.color.black_dededf)
                        }
                    })
            }
            Mloger.d("视频地址:" + video.videoPath + "  " + video.snapshot)
            // Taps are ignored during an RTC call and throttled to one per 1000 ms under the key
            // "ImageAndVideo". The keyboard is hidden, and the viewer opens 200 ms later on the
            // main dispatcher.
            bubbleView.setOnClickListener {
                if (RtcStarer.checkIsInRtc()) return@setOnClickListener
                if (!DebouncingUtils.isValid("ImageAndVideo", 1000)) {
                    return@setOnClickListener
                }
                KeyboardUtils.hideSoftInput(it)
                mLaunch(mMain) {
                    mDelay(200)
                    // dbId!! throws if the message has no database id; the boolean argument is
                    // true for every conversation type except CustomerSev.
                    ChatImageAndVideoActivity.startActivity(
                        context,
                        message?.chatId,
                        message?.type,
                        message?.dbId!!,
                        video.snapshot,
                        video.videoPath,
                        video.duration,
                        it,
                        message?.type != IMConversationType.CustomerSev,
                        serverId = message?.serverId ?: 0,
                        destroy = message?.destroy ?: 0,
                        lookTime = message?.lookTime ?: 0,
                        elemType = IMElemType.Video
                    )
                }
            }
        }
        // While compressing, the spinner replaces duration and play icon, and the snapshot is
        // tinted gray by multiplying with gray_d7dce8 and adding 1.
        if (message?.sendStatus == SendStatus.sendCompression) {
            //正在压缩视频
            view.findViewById<TextView>(R.id.tv_duration)?.gone()
            view.findViewById<ImageView>(R.id.iv_play)?.gone()
            view.findViewById<ProgressBar>(R.id.pb_upload)?.visible()
            flLoad.gone()
            val imgView = view.findViewById<MsgImageView>(R.id.iv_snapshot)
            imgView?.colorFilter = LightingColorFilter(
                ContextCompat.getColor(context, R.color.gray_d7dce8), 1
            )
        } else if (message?.sendStatus == SendStatus.sendUpLoadIng) {
            //正在上传视频
            view.findViewById<TextView>(R.id.tv_duration)?.gone()
            view.findViewById<ImageView>(R.id.iv_play)?.gone()
            view.findViewById<ProgressBar>(R.id.pb_upload)?.gone()
            flLoad.visible()
            val imgView = view.findViewById<MsgImageView>(R.id.iv_snapshot)
            imgView?.colorFilter = LightingColorFilter(
                ContextCompat.getColor(context, R.color.gray_d7dce8), 1
            )
            // Upload progress reaches the bar only if UploadCallbackTask holds a callback for this
            // dbId; otherwise the bar keeps its initial value.
            UploadCallbackTask.getInstance().getBack(message?.dbId!!)
                ?.setOnProgressListener { progress ->
                    qmuiPb.progress = progress.toInt()
                }
        } else {
            //发送成功,或者视频压缩失败
            view.findViewById<TextView>(R.id.tv_duration)?.visible()
            view.findViewById<ImageView>(R.id.iv_play)?.visible()
            view.findViewById<ProgressBar>(R.id.pb_upload)?.gone()
            flLoad.gone()

            val imgView = view.findViewById<MsgImageView>(R.id.img)
            imgView?.colorFilter = null
        }
        initTimerClear(holder)
    }

    /**
     * Returns a freshly parsed MsgVideo on every call, or null when msg is empty or the JSON fails
     * to parse, after printing the stack trace.
     */
    fun getVideo(): MsgVideo? {
        val msg = message?.msg
        try {
            if (!TextUtils.isEmpty(msg))
                return JsonUtils.getDefaultGson().fromJson(msg, MsgVideo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Synchronized on this instance so overlapping calls don't interleave their read-modify-write
     * of msg.
     */
    @Synchronized
    fun saveImageData(w: Int, h: Int) {
        // If msg cannot be parsed, the size is dropped without touching memory or the database.
        val chatVideo = getVideo() ?: return
        chatVideo.h = h
        chatVideo.w = w
        val json = JsonUtils.getJsonStr(chatVideo)
        message?.msg = json
        // The new JSON is written both to the in-memory message and to the stored row; dbId!!
        // throws for a message not yet saved.
        IMManagerExt.getInstance().messageManager.updateMessageInfo(message?.dbId!!, msg = json)
    }
}
