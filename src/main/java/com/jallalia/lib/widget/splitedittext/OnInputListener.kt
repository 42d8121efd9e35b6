package com.jallalia.lib.widget.splitedittext

/**
 * Told when a SplitEditTextView is full.
 */
abstract class OnInputListener {
    open fun onInputFinished(content: String) {}
}
