/*
 * Plain AppCompatEditText with only the inflation constructor, so it is made from XML layouts, not
 * directly in code.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The SDK's text field. */
public class ClearEditTextView extends AppCompatEditText {
    public ClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
