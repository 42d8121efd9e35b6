/*
 * Binds the top bar that the screen's layout includes. onActivityInitView finds the bar's label
 * and wires its back view to the activity's onSupportNavigateUp, which presses back. attach must
 * run first, because getLabelTextView and isAllowBizAccessing read the stored activity.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;
import com.fenretix.utils.function.Supplier;

/** The bar the screen's layout includes (wbx_sdk_support_bar): its back button goes back. */
public class WbxSupportBarActivityDelegateImpl implements WbxSupportBarActivityDelegate {
    private Activity activity;
    private TextView label;

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityInitView(Activity activity) {
        label = activity.findViewById(R.id.wbx_sdk_bar_label);
        View back = activity.findViewById(R.id.wbx_sdk_bar_back);
        // The cast assumes an AppCompatActivity. A layout without the back view gets no listener,
        // and nothing fails.
        if (back != null) back.setOnClickListener(v -> ((AppCompatActivity) activity).onSupportNavigateUp());
    }

    @Override
    public TextView getLabelTextView() {
        // When the layout has no label, a detached TextView is made once and reused, so callers
        // can set a title without a null check.
        if (label == null) label = new TextView(activity);
        return label;
    }

    @Override
    public boolean isAllowBizAccessing() {
        if (activity.isFinishing()) return false;
        WbxFailureHandlerActivityDelegate failure = ((WbxBaseAppCompatActivity) activity).getDelegate(WbxFailureHandlerActivityDelegate.class);
        // A screen without a failure handler delegate counts as not loading, so only finishing
        // blocks it.
        return failure == null || !failure.isLoading();
    }

    @Override
    public boolean onSupportNavigateUp(Activity activity, Supplier<Boolean> defaultUp) {
        activity.onBackPressed();
        return true;
    }
}
