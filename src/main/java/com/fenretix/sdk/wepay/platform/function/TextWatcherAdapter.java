/*
 * Empty TextWatcher: a listener subclasses it and overrides only the callback it needs instead of
 * all three.
 */
package com.fenretix.sdk.wepay.platform.function;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher doing nothing; override what is needed. */
public class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
