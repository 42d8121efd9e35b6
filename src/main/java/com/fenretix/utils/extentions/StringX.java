/*
 * String helpers: the empty string, null read as empty, and characters grouped by four.
 */
package com.fenretix.utils.extentions;

/** String helpers. */
public final class StringX {
    private StringX() {
    }

    public static String empty() {
        return "";
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The digits in groups of four, e.g. "6222 0200 1234". */
    public static String formatNumberByFourDigits(String s) {
        String digits = orEmpty(s).replace(" ", "");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before every fourth character after the first, so 10 digits come out as
            // "1234 5678 90".
            if (i > 0 && i % 4 == 0) b.append(' ');
            b.append(digits.charAt(i));
        }
        return b.toString();
    }
}
