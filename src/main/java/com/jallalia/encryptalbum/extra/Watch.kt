/*
 * Helpers that hang a text listener on an EditText, either a full TextWatcher or a lambda given
 * the text after each edit.
 */
package com.jallalia.encryptalbum.extra

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Calls block with the text after each change. */
fun EditText.watch(block: (String) -> Unit) = watch(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    // A null Editable reaches block as an empty string, so block never sees null.
    override fun afterTextChanged(s: Editable?) = block(s?.toString() ?: "")
})

fun EditText.watch(watcher: TextWatcher) = addTextChangedListener(watcher)
