package com.jallalia.module.im.ui.chat

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.gone
import com.jallalia.module.im.R

/**
 * A whisper picture (extraUrl). Its receiver (extraId the message's serverId) sees it for
 * WHISPER_IMAGE_SECONDS with the seconds left; its sender (no extraId) sees it until a tap.
 */
class ChatImageWhisperActivity : BaseActivity() {

    private var timer: CountDownTimer? = null

    override fun getContentViewId() = R.layout.activity_chat_image_whisper

    override fun initEventAndData() {
        val image = findViewById<ImageView>(R.id.iv_image)
        val countDown = findViewById<TextView>(R.id.tv_count_down)
        Glide.with(this).load(intent.getStringExtra(EXTRA_URL)).into(image)
        image.setOnClickListener { finish() }
        if (intent.getSerializableExtra(EXTRA_ID) == null) {
            countDown.gone()
            return
        }
        timer = object : CountDownTimer(WHISPER_IMAGE_SECONDS * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDown.text = getString(R.string.screens_seconds_left, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                finish()
            }
        }.start()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        /** How long a received whisper picture may be looked at (as in its chat row). */
        const val WHISPER_IMAGE_SECONDS = 30
    }
}
