/*
 * Lays out a back label and a single-line search field side by side, with the field taking all
 * remaining width. Back finishes the hosting activity when the context is one. The keyboard's
 * search action reads the field's current text and passes it to the listener stored by
 * setEditSearchListener. showSoftInput focuses the field before asking KeyBoardUtils to raise the
 * keyboard.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.utlis.KeyBoardUtils

/**
 * An action bar holding a search box: back closes the screen, the keyboard's search key hands the
 * typed text to the search listener.
 */
class CusActionSearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val back = TextView(context).apply { text = "‹"; textSize = 24f; setPadding(24, 0, 24, 0) }
    val edit = EditText(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
    private var searchListener: ((String) -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(back)
        addView(edit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        back.setOnClickListener { (context as? android.app.Activity)?.finish() }
        // Returns true only for the search action, consuming it even when no listener is set;
        // other actions go on to the default handling.
        edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchListener?.invoke(edit.text.toString())
                true
            } else false
        }
    }

    fun setEditHint(hint: String) {
        edit.hint = hint
    }

    fun setEditSearchListener(listener: (String) -> Unit) {
        searchListener = listener
    }

    fun showSoftInput() {
        edit.requestFocus()
        KeyBoardUtils.showSoftInput(edit)
    }

    fun hideSoftInput() {
        KeyBoardUtils.hideSoftInput(edit)
    }
}
