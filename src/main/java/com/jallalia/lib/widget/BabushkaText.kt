package com.jallalia.lib.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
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

    private class Piece(val text: String, val size: Int, val color: Int, val onClick: ((View) -> Unit)?,
                        val bgRes: Int = 0, val bold: Boolean = false)

    private val pieces = mutableListOf<Piece>()

    /** Icons laid over one character of the text each: drawable resource to character index. */
    private val icons = mutableListOf<Pair<Int, Int>>()

    /** An icon put before the text, 0 for none. */
    private var iconRes = 0

    fun reset() {
        pieces.clear()
        icons.clear()
        iconRes = 0
        text = ""
    }

    /**
     * Adds a piece: size in sp, color a colour resource. Nothing shows until display().
     */
    fun setAutoBabushaText(text: String, size: Int, color: Int, onClick: ((View) -> Unit)? = null) {
        pieces.add(Piece(text, size, color, onClick))
    }

    /**
     * As above, bold when bold is true.
     */
    fun setAutoBabushaText(text: String, size: Int, color: Int, bold: Boolean) {
        pieces.add(Piece(text, size, color, null, bold = bold))
    }

    /**
     * As above, on a background of colour resource bgRes, with a click.
     */
    fun setAutoBabushaText(text: String, size: Int, color: Int, bgRes: Int, callback: (View) -> Unit) {
        setAutoBabushaText(text, size, color, bgRes, false, callback)
    }

    /**
     * As above, in a Typeface style (Typeface.BOLD bold).
     */
    fun setAutoBabushaText(text: String, size: Int, color: Int, style: Int) {
        pieces.add(Piece(text, size, color, null, bold = style and Typeface.BOLD != 0))
    }

    fun setAutoBabushaText(text: String, size: Int, color: Int, bgRes: Int, bold: Boolean, onClick: ((View) -> Unit)? = null) {
        pieces.add(Piece(text, size, color, onClick, bgRes, bold))
    }

    /**
     * Shows the drawable res in place of the character at index of the whole text (a space left
     * for it).
     */
    fun setBabushaTextIcon(res: Int, index: Int) {
        icons.add(res to index)
    }

    /**
     * Puts the drawable res before the text.
     */
    fun setIconRes(res: Int) {
        iconRes = res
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
            if (piece.bgRes != 0) {
                builder.setSpan(BackgroundColorSpan(ContextCompat.getColor(context, piece.bgRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (piece.bold) builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            piece.onClick?.let { onClick ->
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = onClick(widget)

                    // Keeps the piece's own colour, without the link underline.
                    override fun updateDrawState(ds: TextPaint) {}
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        for ((res, index) in icons) {
            if (index in 0 until builder.length) builder.setSpan(iconSpan(res), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (iconRes != 0) {
            builder.insert(0, "  ")
            builder.setSpan(iconSpan(iconRes), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (pieces.any { it.onClick != null }) {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        text = builder
    }

    /** The drawable res as a span the height of the text. */
    private fun iconSpan(res: Int): ImageSpan {
        val drawable = ContextCompat.getDrawable(context, res)!!
        val height = (pieces.firstOrNull()?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, it.size.toFloat(), resources.displayMetrics)
        } ?: textSize).toInt()
        val width = if (drawable.intrinsicHeight > 0) drawable.intrinsicWidth * height / drawable.intrinsicHeight else height
        drawable.setBounds(0, 0, width, height)
        return ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
    }
}
