package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** What a list shows when it has nothing: its text, centred. */
public class PlaceholderView extends AppCompatTextView {
    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }
}
