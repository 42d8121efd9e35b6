package com.jallalia.module.agora

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Drag helper for a small view inside its parent: the view follows the finger and stays inside
 * the parent; a touch without a drag is a click.
 * @param width the view's width in px, @param height its height in px (used to keep it inside).
 */
class GestureFloat(private val width: Int, private val height: Int) : View.OnTouchListener {

    interface OnGestureBack {
        fun onClick()

        /** New position of the view's left and top edge inside its parent, in px. */
        fun onMove(left: Int, top: Int)
    }

    var onGestureBack: OnGestureBack? = null

    private var mDownX = 0f
    private var mDownY = 0f
    private var mStartLeft = 0
    private var mStartTop = 0
    private var mMoved = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = event.rawX
                mDownY = event.rawY
                mStartLeft = v.left
                mStartTop = v.top
                mMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - mDownX
                val dy = event.rawY - mDownY
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                if (!mMoved && (Math.abs(dx) > slop || Math.abs(dy) > slop)) mMoved = true
                if (mMoved) {
                    val parent = v.parent as? View
                    val maxLeft = ((parent?.width ?: 0) - width).coerceAtLeast(0)
                    val maxTop = ((parent?.height ?: 0) - height).coerceAtLeast(0)
                    val left = (mStartLeft + dx.toInt()).coerceIn(0, maxLeft)
                    val top = (mStartTop + dy.toInt()).coerceIn(0, maxTop)
                    onGestureBack?.onMove(left, top)
                }
            }
            MotionEvent.ACTION_UP -> if (!mMoved) onGestureBack?.onClick()
        }
        return true
    }
}
