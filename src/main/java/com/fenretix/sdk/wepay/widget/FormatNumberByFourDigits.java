package com.fenretix.sdk.wepay.widget;

import android.widget.EditText;

/** A bank card number: groups of four, up to 19 digits. */
public class FormatNumberByFourDigits extends GroupedDigitsFilter {
    public FormatNumberByFourDigits(EditText editText) {
        super(new int[]{4}, ' ', 19);
    }
}
