/*
 * Scrolls a single-line text leftwards by 4 px every 16 ms until it has moved its full measured
 * width, then snaps back and reports onStop. Nothing runs until a listener is set:
 * setOnStopRollListener clears the started flag and requests layout. The next layout with a
 * non-zero width then measures the text and either schedules the scroll runnable or posts noRoll.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that, once laid out, rolls from right to left once when it is wider than the
 * view and then tells onStop(); a text that fits does not roll and tells noRoll().
 */
class MarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface OnStopRollListener {
        fun onStop()

        fun noRoll()
    }

    private var listener: OnStopRollListener? = null
    private var textWidth = 0
    private var started = false
    private var rolling = false

    private val step = object : Runnable {
        override fun run() {
            // The roll ends once the offset reaches the text width; a 300 px text ends after 75
            // steps, about 1.2 s.
            if (scrollX >= textWidth) {
                scrollTo(0, 0)
                rolling = false
                listener?.onStop()
                return
            }
            scrollBy(STEP_PX, 0)
            postDelayed(this, FRAME_MS)
        }
    }

    init {
        maxLines = 1
        setHorizontallyScrolling(true)
    }

    fun setOnStopRollListener(listener: OnStopRollListener?) {
        this.listener = listener
        started = false
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (started || listener == null || width == 0) return
        started = true
        textWidth = paint.measureText(text.toString()).toInt()
        removeCallbacks(step)
        scrollTo(0, 0)
        rolling = textWidth > width - paddingLeft - paddingRight
        if (!rolling) post { listener?.noRoll() }
        else postDelayed(step, FRAME_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!started) requestLayout()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(step)
        // Only a roll cut short is reset, so it starts again after the view is reattached; a
        // finished roll or a noRoll text stays started.
        if (rolling) started = false
        super.onDetachedFromWindow()
    }

    companion object {
        private const val STEP_PX = 4
        private const val FRAME_MS = 16L
    }
}
