package com.jallalia.module.im.widget.linktext

/**
 * The kinds of text that AutoLinkTextView turns into links.
 */
enum class AutoLinkMode {
    MODE_URL,
    MODE_PHONE
}
