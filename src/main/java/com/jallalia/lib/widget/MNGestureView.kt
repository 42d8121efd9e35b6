package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A frame that follows a downward drag of its content: onSwiping(deltaY) while dragging; on
 * release downSwipe() past a fifth of its height, else the content goes back and overSwipe().
 * A drag starts only when the gesture listener's canSwipe() allows it.
 */
class MNGestureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnCanSwipeListener {
        fun canSwipe(): Boolean
    }

    interface OnSwipeListener {
        fun downSwipe()
        fun onSwiping(deltaY: Float)
        fun overSwipe()
    }

    private var canSwipe: OnCanSwipeListener? = null
    private var swipe: OnSwipeListener? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun setOnGestureListener(listener: OnCanSwipeListener) {
        canSwipe = listener
    }

    fun setOnSwipeListener(listener: OnSwipeListener) {
        swipe = listener
    }

    /** Puts the content back, as setViewDefault, when the screen comes back. */
    fun resume() = setViewDefault()

    /** Puts the content back where it was. */
    fun setViewDefault() {
        for (i in 0 until childCount) getChildAt(i).translationY = 0f
        dragging = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> { downX = ev.rawX; downY = ev.rawY }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                if (dy > 20 && dy > abs(ev.rawX - downX) * 2 && canSwipe?.canSwipe() != false) {
                    dragging = true
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        val dy = event.rawY - downY
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                for (i in 0 until childCount) getChildAt(i).translationY = dy
                swipe?.onSwiping(dy)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dy > height / 5f) swipe?.downSwipe() else { setViewDefault(); swipe?.overSwipe() }
                dragging = false
            }
        }
        return true
    }
}
