package com.jallalia.lib.extend

import android.widget.EditText
import android.text.Editable
import android.text.TextWatcher
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The text of this field after each edit, while the flow is collected. */
fun EditText.textChangeFlow(): Flow<CharSequence> = callbackFlow {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            trySend(s?.toString() ?: "")
        }
    }
    addTextChangedListener(watcher)
    awaitClose { removeTextChangedListener(watcher) }
}

/** Sets the text, focuses this field and puts the cursor at its end. */
fun EditText.setTextWithFocusableToLast(text: String) {
    setText(text)
    requestFocus()
    setSelection(this.text.length)
}

/** Focuses this field and opens the keyboard for it. */
fun EditText.showSoftInput() {
    requestFocus()
    KeyBoardUtils.showSoftInput(this)
}
