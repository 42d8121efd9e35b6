package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.widget.TextView;

import com.fenretix.utils.function.Supplier;

/** The screen's top bar: its title and its back button. */
public interface WbxSupportBarActivityDelegate extends MixinActivityDelegate {
    TextView getLabelTextView();

    /** Whether the screen may start a business step now (not while it is busy or closing). */
    boolean isAllowBizAccessing();

    boolean onSupportNavigateUp(Activity activity, Supplier<Boolean> defaultUp);
}
