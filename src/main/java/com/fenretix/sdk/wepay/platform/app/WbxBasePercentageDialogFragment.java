/*
 * Dialog fragment base that resizes its window as a fraction of the screen each time it starts,
 * defaulting to 90% of the width, 61.8% of the height and centred gravity.
 */
package com.fenretix.sdk.wepay.platform.app;

import android.util.DisplayMetrics;
import android.view.Gravity;

public abstract class WbxBasePercentageDialogFragment extends WbxBaseDialogFragment {

    private final float widthP;
    private final float heightP;
    private final int gravity;

    public WbxBasePercentageDialogFragment() {
        this(0.9f, 0.618f, Gravity.CENTER);
    }

    public WbxBasePercentageDialogFragment(float widthP, float heightP, int gravity) {
        this.widthP = widthP;
        this.heightP = heightP;
        this.gravity = gravity;
    }

    public WbxBasePercentageDialogFragment(float widthP, float heightP) {
        this(widthP, heightP, Gravity.CENTER);
    }

    public WbxBasePercentageDialogFragment(int gravity) {
        this(0.9f, 0.618f, gravity);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes truncate toward zero: on a 1080 by 1920 display the defaults give 972 by 1186
        // pixels, since 1920 × 0.618 is 1186.56.
        this.getDialog().getWindow().setLayout((int) (metrics.widthPixels * this.widthP), (int) (metrics.heightPixels * this.heightP));
        this.getDialog().getWindow().setGravity(this.gravity);
    }
}
