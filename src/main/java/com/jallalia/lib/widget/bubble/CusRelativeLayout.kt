package com.jallalia.lib.widget.bubble

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The chat bubble that a message's content is put in. It paints a rounded bubble as its
 * background, in the own-message or the other-party colour; a background that the content sets
 * itself (a card, a red packet) is left alone.
 */
open class CusRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    protected val bubbleDrawable = GradientDrawable().apply {
        cornerRadius = 12 * context.resources.displayMetrics.density
    }

    protected var isSelfBubble = false
    private var useOtherColor = false

    /**
     * true: no bubble is painted, the content shows on the row's own background.
     */
    fun setUseTransparent(useTransparent: Boolean) {
        if (useTransparent) {
            if (background === bubbleDrawable) background = null
        } else if (background == null) {
            background = bubbleDrawable
        }
    }

    /**
     * true: an own message is painted in the other party's bubble colour.
     */
    fun setUserOtherByColor(useOtherColor: Boolean) {
        this.useOtherColor = useOtherColor
        paintBubble()
    }

    protected fun paintBubble() {
        bubbleDrawable.setColor(if (isSelfBubble && !useOtherColor) SELF_COLOR else OTHER_COLOR)
    }

    companion object {
        val SELF_COLOR = Color.parseColor("#C8F3DC")
        val OTHER_COLOR = Color.WHITE
    }
}
