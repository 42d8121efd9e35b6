package com.jallalia.module.im.widget.selecttexthelper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Makes a text view's text selectable by long press: the press selects the whole text and asks
 * for the menu; two handles then let the user narrow the selection (not for a message that burns
 * after reading, whose text is only ever taken whole). A tap, a scroll or leaving the screen ends
 * the selection.
 */
object SelectableTextHelper {

    /**
     * @param longClickTarget the view whose long press starts the selection, the text view when null
     * @param isLeft true when the text is in a bubble on the left: the menu is placed at its left edge, else at its right
     * @param isDestroy true for a message that burns after reading: no handles
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setTextSelectable(
        textView: TextView,
        longClickTarget: View?,
        isLeft: Boolean,
        isDestroy: Boolean,
        listener: OnTextSelectListener
    ) {
        val target = longClickTarget ?: textView
        val selection = Selection(textView, isLeft, isDestroy, listener)
        target.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && selection.isShowing) selection.end()
            false
        }
        target.setOnLongClickListener {
            selection.selectAll()
            true
        }
    }

    private class Selection(
        val textView: TextView,
        val isLeft: Boolean,
        val isDestroy: Boolean,
        val listener: OnTextSelectListener
    ) {
        var isShowing = false
        var start = 0
        var end = 0
        private val startHandle = Handle(textView.context, true)
        private val endHandle = Handle(textView.context, false)
        private val scrollListener = ViewTreeObserver.OnScrollChangedListener { end() }
        private val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = end()
        }

        fun selectAll() {
            val text = textView.text ?: return
            if (text.isEmpty()) return
            start = 0
            end = text.length
            isShowing = true
            textView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            textView.addOnAttachStateChangeListener(attachListener)
            listener.onTextSelected(text, start, end)
            showHandles()
            listener.onPerformShow(menuPoint(), true)
        }

        fun end() {
            if (!isShowing) return
            isShowing = false
            startHandle.dismiss()
            endHandle.dismiss()
            textView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            textView.removeOnAttachStateChangeListener(attachListener)
            listener.onPerformDismiss(false)
        }

        /** Where the menu goes: above the text, at the bubble's outer edge. */
        private fun menuPoint(): Point {
            val location = IntArray(2)
            textView.getLocationOnScreen(location)
            val x = if (isLeft) location[0] else location[0] + textView.width
            return Point(x, location[1])
        }

        private fun showHandles() {
            if (isDestroy) return
            startHandle.showAt(start)
            endHandle.showAt(end)
        }

        /** The text offset under the screen point (x, y). */
        private fun offsetAt(rawX: Int, rawY: Int): Int {
            val layout = textView.layout ?: return 0
            val location = IntArray(2)
            textView.getLocationOnScreen(location)
            val x = rawX - location[0] - textView.totalPaddingLeft + textView.scrollX
            val y = rawY - location[1] - textView.totalPaddingTop + textView.scrollY
            val line = layout.getLineForVertical(y)
            return layout.getOffsetForHorizontal(line, x.toFloat())
        }

        /** A round handle under one end of the selection, dragged to move that end. */
        private inner class Handle(context: Context, val isStart: Boolean) : View(context) {
            private val size = (22 * context.resources.displayMetrics.density).toInt()
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF00D394.toInt() }
            private val popup = PopupWindow(this, size, size).apply { isClippingEnabled = false }
            private var dragging = false

            override fun onDraw(canvas: Canvas) {
                val r = size / 2f
                canvas.drawCircle(r, r, r, paint)
                // The square corner points at the text: up right for the start, up left for the end.
                if (isStart) canvas.drawRect(r, 0f, size.toFloat(), r, paint) else canvas.drawRect(0f, 0f, r, r, paint)
            }

            fun showAt(offset: Int) {
                val layout = textView.layout ?: return
                val location = IntArray(2)
                textView.getLocationInWindow(location)
                val line = layout.getLineForOffset(offset)
                val x = location[0] + textView.totalPaddingLeft - textView.scrollX +
                        layout.getPrimaryHorizontal(offset).toInt() - if (isStart) size else 0
                val y = location[1] + textView.totalPaddingTop - textView.scrollY + layout.getLineBottom(line)
                if (popup.isShowing) popup.update(x, y, -1, -1)
                else popup.showAtLocation(textView, Gravity.NO_GRAVITY, x, y)
            }

            fun dismiss() = popup.dismiss()

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouchEvent(event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dragging = true
                        listener.onPerformDismiss(true)
                    }
                    MotionEvent.ACTION_MOVE -> if (dragging) {
                        // The point above the handle is the text it marks.
                        val offset = offsetAt(event.rawX.toInt() + if (isStart) size / 2 else -size / 2,
                            event.rawY.toInt() - size)
                        if (isStart && offset < end) start = offset
                        if (!isStart && offset > start) end = offset
                        listener.onTextSelected(textView.text.subSequence(start, end), start, end)
                        showHandles()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                        dragging = false
                        listener.onPerformShow(menuPoint(), false)
                    }
                }
                return true
            }

            init {
                layoutParams = ViewGroup.LayoutParams(size, size)
            }
        }
    }
}
