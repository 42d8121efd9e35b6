package com.jallalia.lib.widget.splitedittext;

/**
 * Told when a SplitEditTextView is full. Java, so that listeners may take the text as String or
 * String?.
 */
public abstract class OnInputListener {
    public void onInputFinished(String content) {
    }
}
