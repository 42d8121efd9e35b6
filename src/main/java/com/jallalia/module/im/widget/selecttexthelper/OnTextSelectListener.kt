package com.jallalia.module.im.widget.selecttexthelper

import android.graphics.Point

/**
 * What SelectableTextHelper tells about a selection in a text view.
 */
interface OnTextSelectListener {

    /**
     * The selection is now content, from start to end in the text.
     */
    fun onTextSelected(content: CharSequence?, start: Int, end: Int)

    /**
     * Time to show the menu for the selection, at point on the screen; isLongClick is true when a
     * long press made the selection, false after a handle was dragged.
     */
    fun onPerformShow(point: Point, isLongClick: Boolean)

    /**
     * The menu is to go: isDrag is true when a handle is being dragged (the selection stays),
     * false when the selection ends.
     */
    fun onPerformDismiss(isDrag: Boolean)
}
