package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.app.ActivityOptionsCompat
import com.bumptech.glide.Glide
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TIME
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.module.im.R
import com.jallalia.utlis.TimeUtils

/**
 * A chat picture or video on the whole screen: the picture at extraUrl, or the video at
 * "videoPath" (extraUrl then its snapshot, shown until it plays). A tap closes it. A burn-after-read
 * message ("destroy" seconds after "lookTime") closes when its time is up.
 */
class ChatImageAndVideoActivity : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun getContentViewId() = R.layout.activity_chat_image_and_video

    override fun initEventAndData() {
        val url = intent.getStringExtra(EXTRA_URL)
        val videoPath = intent.getStringExtra(KEY_VIDEO_PATH)
        val elemType = intent.getSerializableExtra(KEY_ELEM_TYPE) as? IMElemType
        val image = findViewById<ImageView>(R.id.iv_image)
        val video = findViewById<VideoView>(R.id.vv_video)
        Glide.with(this).load(url).into(image)
        image.setOnClickListener { finish() }
        if (elemType == IMElemType.Video || !videoPath.isNullOrEmpty()) {
            video.visible()
            video.setVideoURI(Uri.parse(videoPath ?: ""))
            video.setOnPreparedListener { image.gone() }
            video.setOnCompletionListener { finish() }
            video.setOnClickListener { finish() }
            video.start()
        } else {
            video.gone()
        }
        val destroy = intent.getIntExtra(KEY_DESTROY, 0)
        val lookTime = intent.getLongExtra(KEY_LOOK_TIME, 0)
        if (destroy > 0 && lookTime > 0) {
            val left = destroy * 1000L - (TimeUtils.getServerMillis() - lookTime)
            handler.postDelayed({ finish() }, left.coerceAtLeast(0))
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val KEY_VIDEO_PATH = "videoPath"
        private const val KEY_DURATION = "duration"
        private const val KEY_NEED_DOWNLOAD = "needDownload"
        private const val KEY_FILE_MESSAGE = "isFileMessage"
        private const val KEY_DESTROY = "destroy"
        private const val KEY_LOOK_TIME = "lookTime"
        private const val KEY_ELEM_TYPE = "elemType"

        /**
         * Opens the picture (url) or video (videoPath, its snapshot at url) of the message dbId of
         * chat chatId, growing out of view.
         */
        @JvmStatic
        fun startActivity(
            context: Context, chatId: Long?, type: IMConversationType?, dbId: Long, url: String?,
            videoPath: String?, duration: Int, view: View, needDownload: Boolean = true,
            isFileMessage: Boolean = false, serverId: Long = 0, destroy: Int = 0, lookTime: Long = 0,
            elemType: IMElemType? = null
        ) {
            val intent = Intent(context, ChatImageAndVideoActivity::class.java)
                .putExtra(EXTRA_ID, chatId)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_TIME, dbId)
                .putExtra(EXTRA_URL, url)
                .putExtra(KEY_VIDEO_PATH, videoPath)
                .putExtra(KEY_DURATION, duration)
                .putExtra(KEY_NEED_DOWNLOAD, needDownload)
                .putExtra(KEY_FILE_MESSAGE, isFileMessage)
                .putExtra(EXTRA_VALUE, serverId)
                .putExtra(KEY_DESTROY, destroy)
                .putExtra(KEY_LOOK_TIME, lookTime)
                .putExtra(KEY_ELEM_TYPE, elemType)
            if (context is Activity) {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
