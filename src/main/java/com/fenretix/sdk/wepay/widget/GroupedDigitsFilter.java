/*
 * Digit filter used by the card, expiry and phone fields. It strips non-digits from what is typed
 * and caps the digit total at max, counting only the digits outside the replaced span. When typing
 * at the end, it regroups the existing prefix plus the new digits and returns only the part after
 * that prefix. Edits elsewhere insert bare digits.
 */
package com.fenretix.sdk.wepay.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Takes digits only, at most max of them, and as they are typed at the end puts sep between the
 * groups (sizes in groups, the last repeating).
 */
class GroupedDigitsFilter implements InputFilter {
    private final int[] groups;
    private final char sep;
    private final int max;

    GroupedDigitsFilter(int[] groups, char sep, int max) {
        this.groups = groups;
        this.sep = sep;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = new StringBuilder();
        for (int i = start; i < end; i++) if (Character.isDigit(source.charAt(i))) digits.append(source.charAt(i));
        // Separators never count toward max; only the digits that remain around the edit do.
        int kept = digits(dest, 0, dstart) + digits(dest, dend, dest.length());
        if (kept + digits.length() > max) digits.setLength(Math.max(0, max - kept));
        // Edits in the middle get no separators, so the existing grouping is left as it was.
        if (dend != dest.length()) return digits;
        String prefix = dest.subSequence(0, dstart).toString();
        // Example: groups {4}, separator space, prefix "1234", typed "5". group("12345") is "1234
        // 5", which starts with the prefix, so " 5" is returned.
        String all = group(prefix.replace(String.valueOf(sep), "") + digits);
        // If regrouping would change the prefix itself, the result cannot be appended, so only the
        // bare digits are inserted.
        return all.startsWith(prefix) ? all.substring(prefix.length()) : digits;
    }

    private static int digits(CharSequence s, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) if (Character.isDigit(s.charAt(i))) n++;
        return n;
    }

    private String group(String digits) {
        StringBuilder b = new StringBuilder();
        int g = 0;
        int left = groups[0];
        for (int i = 0; i < digits.length(); i++) {
            if (left == 0) {
                b.append(sep);
                // Past the last size, g stays at the last index, so that size repeats; {4} groups
                // as 4, 4, 4 and so on.
                g = Math.min(g + 1, groups.length - 1);
                left = groups[g];
            }
            b.append(digits.charAt(i));
            left--;
        }
        return b.toString();
    }
}
