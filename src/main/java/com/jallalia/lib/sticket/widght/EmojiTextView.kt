package com.jallalia.lib.sticket.widght

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view for text with emoji that tells its listener, after each layout, whether the text
 * needs more than one line (so it is cut off when held to one line): the cue for an
 * expand/collapse control.
 */
class EmojiTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface TextControlListener {
        fun control(hasEllipse: Boolean)
    }

    private var textControlListener: TextControlListener? = null
    private var lastHasEllipse: Boolean? = null

    fun setTextControlListener(listener: TextControlListener?) {
        textControlListener = listener
        lastHasEllipse = null
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val layout = layout ?: return
        val hasEllipse = layout.lineCount > 1 || (layout.lineCount == 1 && layout.getEllipsisCount(0) > 0)
        if (hasEllipse != lastHasEllipse) {
            lastHasEllipse = hasEllipse
            // Posted: the listener changes other views, which must not happen inside a layout pass.
            post { textControlListener?.control(hasEllipse) }
        }
    }
}
