/*
 * Phone filter: digits split by spaces as 3, 4 and 4, eleven digits at most; 12345678901 shows 123
 * 4567 8901.
 */
package com.fenretix.sdk.wepay.widget;

import android.widget.EditText;

/** A mobile number: 3 4 4, 11 digits. */
public class FormatNumberByPhoneNumber extends GroupedDigitsFilter {
    public FormatNumberByPhoneNumber(EditText editText) {
        super(new int[]{3, 4, 4}, ' ', 11);
    }
}
