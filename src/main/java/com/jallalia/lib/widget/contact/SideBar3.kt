package com.jallalia.lib.widget.contact

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The letter index beside a contact list: the letters given by setLetter, top to bottom; touching
 * one reports it to the listener and shows it large in the text view set with setTextView.
 */
class SideBar3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var letters: List<String> = emptyList()
    private var listener: ((String?) -> Unit)? = null
    private var dialog: TextView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setOnTouchingLetterChangedListener(listener: (String?) -> Unit) {
        this.listener = listener
    }

    fun setTextView(textView: TextView?) {
        dialog = textView
    }

    fun setLetter(list: List<String>) {
        letters = list
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val rowHeight = height / letters.size.toFloat()
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, rowHeight * i + rowHeight * 0.75f, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            dialog?.visibility = INVISIBLE
        } else {
            listener?.invoke(letters[index])
            dialog?.text = letters[index]
            dialog?.visibility = VISIBLE
        }
        return true
    }

    companion object {
        /** The group of star friends. */
        const val LETTER_STAR = "☆"

        /** The group of VIP friends. */
        const val LETTER_VIP = "♔"
    }
}
