/*
 * Filter that upper-cases input and keeps digits. It admits X only when X would land at the
 * eighteenth position, and it trims what is typed so the field never exceeds 18 characters.
 */
package com.fenretix.sdk.wepay.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/** An identity card number: at most 18 characters, digits and a final check character X. */
public class FormatNumberByIdentificationNumber implements InputFilter {
    private static final int MAX = 18;

    public FormatNumberByIdentificationNumber(EditText editText) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = Character.toUpperCase(source.charAt(i));
            // dstart plus the characters already kept gives the index this character would take.
            // With 17 characters present, a typed x becomes X at index 17.
            if (Character.isDigit(c) || (c == 'X' && dstart + kept.length() == MAX - 1)) kept.append(c);
        }
        // The room is 18 minus the text that remains after the replaced span is removed; a full
        // 18-character field with nothing selected has room 0, so the input is dropped.
        int room = MAX - (dest.length() - (dend - dstart));
        if (kept.length() > room) kept.setLength(Math.max(0, room));
        return kept;
    }
}
