package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * A TextView whose text is built from pieces, each with its own size and colour and an optional
 * click: reset, add the pieces with setAutoBabushaText, then display.
 */
class BabushkaText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private class Piece(val text: String, val size: Int, val color: Int, val onClick: (() -> Unit)?)

    private val pieces = mutableListOf<Piece>()

    fun reset() {
        pieces.clear()
        text = ""
    }

    /**
     * Adds a piece: size in sp, color a colour resource. Nothing shows until display().
     */
    fun setAutoBabushaText(text: String, size: Int, color: Int, onClick: (() -> Unit)? = null) {
        pieces.add(Piece(text, size, color, onClick))
    }

    fun display() {
        val builder = SpannableStringBuilder()
        for (piece in pieces) {
            val start = builder.length
            builder.append(piece.text)
            val end = builder.length
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, piece.size.toFloat(), resources.displayMetrics)
            builder.setSpan(AbsoluteSizeSpan(px.toInt()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, piece.color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            piece.onClick?.let { onClick ->
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = onClick()

                    // Keeps the piece's own colour, without the link underline.
                    override fun updateDrawState(ds: TextPaint) {}
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (pieces.any { it.onClick != null }) {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        text = builder
    }
}
