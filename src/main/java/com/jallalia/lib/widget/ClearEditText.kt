/*
 * Shows a clear icon at the end of the field while it holds text, and empties the field when a
 * touch is released over that icon. A text watcher swaps the end drawable after every edit, and
 * onTouchEvent treats that drawable being present as the sign that the button is showing.
 */
package com.jallalia.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/** An EditText with a clear button at its end while it holds text; a tap on the button clears it. */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = showClear(!s.isNullOrEmpty())
        })
    }

    private fun showClear(show: Boolean) = setCompoundDrawablesRelativeWithIntrinsicBounds(
        0, 0, if (show) android.R.drawable.ic_menu_close_clear_cancel else 0, 0)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 of the relative compound drawables is the end slot that showClear fills; it is
        // null while the field is empty.
        val clear = compoundDrawablesRelative[2]
        // Only a finger lifted within the icon's width from the end padding counts: width 400,
        // paddingEnd 16 and icon 48 give x >= 336.
        if (clear != null && event.action == MotionEvent.ACTION_UP && event.x >= width - paddingEnd - clear.intrinsicWidth) {
            // Clearing fires afterTextChanged with empty text, which removes the icon again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
