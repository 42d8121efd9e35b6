package com.jallalia.lib.widget.bubble

import android.content.Context
import android.util.AttributeSet

/**
 * The bubble of a sent or received message: each bind puts the plain bubble back in the side's
 * colour, before the content is drawn into it.
 */
class CusBubbleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CusRelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The bubble skin the sender chose, 0 for the plain one. The skins have no art of their own
     * here: every skin paints as the plain bubble, only the text colour differs.
     */
    private var bubbleId = 0

    /**
     * @param isSelf true for an own message, on the right
     */
    fun setBubbleId(bubbleId: Int, isSelf: Boolean = true) {
        this.bubbleId = bubbleId
        isSelfBubble = isSelf
        setUserOtherByColor(false)
        background = bubbleDrawable
    }
}
