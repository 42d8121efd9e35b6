package com.jallalia.encryptalbum.ui.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.jallalia.lib.extend.gone

/**
 * The create-album dialog's name watcher: confirm is enabled while the name has text, and the
 * "name is empty" hint goes once there is some.
 */
class CreateAlbumWatcher(private val confirm: TextView, private val hint: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        val hasText = !s.isNullOrBlank()
        confirm.isEnabled = hasText
        if (hasText) hint.gone()
    }
}
