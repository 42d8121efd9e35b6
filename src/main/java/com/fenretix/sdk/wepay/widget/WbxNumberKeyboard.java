/*
 * Password keyboard: a 3-column grid of twelve buttons holding nine digits, a hidden slot, the
 * tenth digit and a delete key. Each press is gated by allowInput, updates a queue of per-position
 * SHA-256 hashes and a list of steps between consecutive digits, and passes the listener the text
 * the key belongs to. The queue and steps are shared across presses until
 * disposePasswordKeyboardCache clears them, and isEasyPassword reads the steps. setSecret should
 * precede typing, because each hash includes it.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.fenretix.sdk.wepay.R;
import com.fenretix.utils.function.Supplier;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The password keyboard: ten digit keys (shuffled with flag 3) and a delete key. A digit never
 * leaves it in plain: the queue gets the SHA-256 (hex) of "secret:position:digit", secret being the
 * wallet id, and the field being typed into (the focused EditText of the window, else its
 * EhkPasswordEditText) is handed to the listener to show the key.
 */
public class WbxNumberKeyboard extends GridLayout {
    /**
     * One hex hash per digit typed, in order, so its size is the password length.
     */
    private final LinkedList<String> queue = new LinkedList<>();
    /** Steps between the digits typed: all 0 (repeated) or all +1 / -1 (a run) make an easy password. */
    private final LinkedList<Integer> steps = new LinkedList<>();
    /**
     * The last digit typed, used for the next step; -1 when nothing is typed.
     */
    private int lastDigit = -1;
    /**
     * Returned when the window has neither a focused EditText nor a shown EhkPasswordEditText, so
     * the listener never gets null.
     */
    private final Editable fallback = new SpannableStringBuilder();
    private OnPasswordKeyChangeListener listener;
    private Supplier<Boolean> allowInput;
    private String secret = "";
    /**
     * 3, the default, shuffles the keys; any other value keeps them as 1 to 9, then 0.
     */
    private int flag = 3;

    public WbxNumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        layoutKeys();
    }

    public interface OnPasswordKeyChangeListener {
        /** secret and original are the key typed, both null for a delete. */
        void onKeyChange(Editable inputEditable, CharSequence secret, CharSequence original, LinkedList<String> queue);

        void onInputForbiddenAttempt();
    }

    public void setOnKeyChangeListener(OnPasswordKeyChangeListener listener) {
        this.listener = listener;
    }

    public boolean isShowKeyboard() {
        return getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        setVisibility(View.VISIBLE);
    }

    /** 3 shuffles the digit keys, 2 keeps them in order. */
    public void setKeyboardFlag(int flag) {
        this.flag = flag;
        // Rebuilding replaces every button and reshuffles when the flag is 3.
        layoutKeys();
    }

    public void disposePasswordKeyboardCache() {
        queue.clear();
        steps.clear();
        lastDigit = -1;
    }

    /** Whether the digits typed repeat one digit or run up or down by one. */
    public boolean isEasyPassword() {
        // No steps means fewer than two digits, which is never judged easy.
        if (steps.isEmpty()) return false;
        int first = steps.getFirst();
        // Example: 1, 2, 3, 4 gives steps 1, 1, 1, so it is easy. 1, 3, 5 gives steps 2, 2, so it
        // is not, because only steps of 0 or ±1 count.
        if (Math.abs(first) > 1) return false;
        for (int s : steps) if (s != first) return false;
        return true;
    }

    public void setAllowInput(Supplier<Boolean> allowInput) {
        this.allowInput = allowInput;
    }

    public void setSecret(String secret) {
        this.secret = secret == null ? "" : secret;
    }

    private void layoutKeys() {
        removeAllViews();
        List<String> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) digits.add(String.valueOf(i));
        digits.add("0");
        // Slot 9 (bottom left) is left invisible, the tenth digit takes slot 10 (bottom middle),
        // and delete takes slot 11.
        if (flag == 3) Collections.shuffle(digits);
        for (int i = 0; i < 12; i++) {
            Button key = new Button(getContext());
            if (i == 9) {
                key.setVisibility(View.INVISIBLE);
            } else if (i == 11) {
                key.setText(R.string.wbx_sdk_keyboard_delete);
                key.setOnClickListener(v -> press(null));
            } else {
                String digit = digits.get(i == 10 ? 9 : i);
                key.setText(digit);
                key.setOnClickListener(v -> press(digit));
            }
            // Row i/3 and column i%3, with weight 1 and width 0, make the three columns share the
            // width equally.
            LayoutParams lp = new LayoutParams(GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
            lp.width = 0;
            addView(key, lp);
        }
    }

    private void press(String digit) {
        if (listener == null) return;
        // A null or false result from the supplier blocks the key and reports the attempt; with no
        // supplier, input is always allowed.
        if (allowInput != null && !Boolean.TRUE.equals(allowInput.get())) {
            listener.onInputForbiddenAttempt();
            return;
        }
        if (digit == null) {
            // With two or more digits, lastDigit minus the removed step recovers the previous
            // digit: 3 then 7 gives step 4, and a delete gives 7 - 4 = 3. With one digit or none,
            // the step is null and lastDigit resets to -1.
            queue.pollLast();
            Integer step = steps.pollLast();
            lastDigit = step != null ? lastDigit - step : -1;
        } else {
            // A fresh password starts with no steps, dropping any left from before.
            if (queue.isEmpty()) steps.clear();
            int d = Integer.parseInt(digit);
            // The first digit adds no step, so steps stay one shorter than the queue, and delete
            // keeps that.
            if (!queue.isEmpty()) steps.add(d - lastDigit);
            lastDigit = d;
            // The position is the queue size before the add, so the first digit hashes as
            // secret:0:digit; the same digit at another position gives a different hash.
            queue.add(sha256(secret + ":" + queue.size() + ":" + digit));
        }
        // For a delete, digit is null, so both key arguments are null, as the listener's contract
        // states.
        listener.onKeyChange(target(), digit, digit, queue);
    }

    private Editable target() {
        View root = getRootView();
        View focused = root.findFocus();
        // A focused EditText anywhere in the window takes precedence over searching for the
        // password field.
        if (focused instanceof EditText) return ((EditText) focused).getText();
        EhkPasswordEditText field = find(root);
        return field != null ? field.getText() : fallback;
    }

    private static EhkPasswordEditText find(View v) {
        // Depth-first search in child order; only shown password fields count, and the first one
        // found wins.
        if (v instanceof EhkPasswordEditText && v.isShown()) return (EhkPasswordEditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EhkPasswordEditText f = find(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            // %064x pads the unsigned value to 64 hex digits, keeping the leading zeros that
            // BigInteger drops.
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
