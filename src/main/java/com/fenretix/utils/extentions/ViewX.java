package com.fenretix.utils.extentions;

import android.os.SystemClock;
import android.view.View;

/** View visibility helpers and a click listener that drops repeated taps. */
public final class ViewX {
    /** Taps on one view closer than this (ms) to the last handled one are dropped. */
    private static final long RESTRICT_MS = 500;

    private ViewX() {
    }

    public interface OnClickRestrictedListener {
        void onClickRestricted(View v);
    }

    /** Sets (or with null clears) the restricted click listener of each view. */
    public static void setOnClickRestrictedListener(OnClickRestrictedListener listener, View... views) {
        for (View v : views) {
            if (v == null) continue;
            if (listener == null) {
                v.setOnClickListener(null);
                continue;
            }
            v.setOnClickListener(new View.OnClickListener() {
                private long last;

                @Override
                public void onClick(View view) {
                    long now = SystemClock.elapsedRealtime();
                    if (last != 0 && now - last < RESTRICT_MS) return;
                    last = now;
                    listener.onClickRestricted(view);
                }
            });
        }
    }

    public static void visible(View... views) {
        for (View v : views) if (v != null) v.setVisibility(View.VISIBLE);
    }

    public static void gone(View... views) {
        for (View v : views) if (v != null) v.setVisibility(View.GONE);
    }

    public static void invisible(View... views) {
        for (View v : views) if (v != null) v.setVisibility(View.INVISIBLE);
    }

    public static void visibleOrGone(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void visibleOrInvisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
