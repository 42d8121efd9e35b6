package com.jallalia.lib.widget.splitedittext;

/**
 * Told when a SplitEditTextView is full. Java, so that listeners may take the text as String or
 * String?.
 */
public abstract class OnInputListener {
    public void onInputFinished(String content) {
    }

    /** Each change of the text. */
    public void onInput(String content) {
    }

    /** The field is full, as onInputFinished. */
    public void onSucc(String content) {
    }
}
