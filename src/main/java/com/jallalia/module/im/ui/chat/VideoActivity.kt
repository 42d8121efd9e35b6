package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.app.ActivityOptionsCompat
import com.bumptech.glide.Glide
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TIME
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.extend.gone
import com.jallalia.module.im.R

/**
 * Plays a video on the whole screen (extraUrl the video, extraValue its snapshot, shown until it
 * plays; extraTime its duration in ms; extraId the message it came with). It closes when the
 * video ends or on a tap.
 */
class VideoActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_video

    override fun initEventAndData() {
        val snapshot = findViewById<ImageView>(R.id.iv_snapshot)
        val video = findViewById<VideoView>(R.id.vv_video)
        Glide.with(this).load(intent.getStringExtra(EXTRA_VALUE)).into(snapshot)
        video.setVideoURI(Uri.parse(intent.getStringExtra(EXTRA_URL) ?: ""))
        video.setOnPreparedListener { snapshot.gone() }
        video.setOnCompletionListener { finish() }
        video.setOnClickListener { finish() }
        snapshot.setOnClickListener { finish() }
        video.start()
    }

    companion object {
        /**
         * Opens the video at path (snapshot its picture, duration in ms) that came with the message
         * messageId, growing out of view when there is one.
         */
        @JvmStatic
        fun go(context: Context, path: String?, snapshot: String?, duration: Int, view: View?, messageId: Long) {
            val intent = Intent(context, VideoActivity::class.java)
                .putExtra(EXTRA_URL, path)
                .putExtra(EXTRA_VALUE, snapshot)
                .putExtra(EXTRA_TIME, duration)
                .putExtra(EXTRA_ID, messageId)
            if (context is Activity && view != null) {
                val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                context.startActivity(intent, options.toBundle())
            } else {
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
