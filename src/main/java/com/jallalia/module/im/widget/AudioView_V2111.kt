package com.jallalia.module.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The older voice bubble body: a speaker icon and the length in seconds. The icon pulses while
 * the voice plays; a received voice has the icon on the left, an own one on the right.
 */
class AudioView_V2111 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val ivVoice = ImageView(context)
    private val tvDuration = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 4 * 3, padding, padding / 4 * 3)
        ivVoice.setImageResource(android.R.drawable.ic_lock_silent_mode_off)
        ivVoice.setColorFilter(AudioView_V2161.ICON_COLOR)
        tvDuration.textSize = 15f
        setAudioFromStyle(true)
    }

    /**
     * @param isFrom true for a received voice
     */
    fun setAudioFromStyle(isFrom: Boolean) {
        removeAllViews()
        val gap = (8 * resources.displayMetrics.density).toInt()
        val textParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        if (isFrom) {
            addView(ivVoice)
            textParams.marginStart = gap
            tvDuration.gravity = Gravity.START
            addView(tvDuration, textParams)
            ivVoice.scaleX = 1f
        } else {
            textParams.marginEnd = gap
            tvDuration.gravity = Gravity.END
            addView(tvDuration, textParams)
            addView(ivVoice)
            ivVoice.scaleX = -1f
        }
    }

    /**
     * @param duration in milliseconds
     */
    fun setDuration(duration: Long) {
        tvDuration.text = AudioView_V2161.formatSeconds(duration)
    }

    fun start() {
        ivVoice.startAnimation(AlphaAnimation(1f, 0.2f).apply {
            duration = 500
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun stop() {
        ivVoice.clearAnimation()
    }
}
