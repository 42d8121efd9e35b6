/*
 * Expiry filter: two groups of two digits split by a slash, four digits at most; typing 1225 shows
 * 12/25.
 */
package com.fenretix.sdk.wepay.widget;

import android.widget.EditText;

/** A credit card's expiry, MM/YY. */
public class FormatDateByCreditCard extends GroupedDigitsFilter {
    public FormatDateByCreditCard(EditText editText) {
        super(new int[]{2, 2}, '/', 4);
    }
}
