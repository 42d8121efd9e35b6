package com.jallalia.module.im.ui.chat

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.gone
import com.jallalia.module.im.R

/**
 * A burn-after-read picture (extraUrl; extraId the message's serverId, extraType its burn time in
 * seconds): shown with the seconds left, and closed when they run out or on a tap.
 */
open class ChatImageDestroyActivity : BaseActivity() {

    private var timer: CountDownTimer? = null

    override fun getContentViewId() = R.layout.activity_chat_image_destroy

    /** How long the picture shows, in seconds; 0: until a tap. */
    protected open fun seconds() = (intent.getSerializableExtra(EXTRA_TYPE) as? Int) ?: 0

    override fun initEventAndData() {
        val image = findViewById<ImageView>(R.id.iv_image)
        val countDown = findViewById<TextView>(R.id.tv_count_down)
        Glide.with(this).load(intent.getStringExtra(EXTRA_URL)).into(image)
        image.setOnClickListener { finish() }
        val seconds = seconds()
        if (seconds <= 0) {
            countDown.gone()
            return
        }
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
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
}
