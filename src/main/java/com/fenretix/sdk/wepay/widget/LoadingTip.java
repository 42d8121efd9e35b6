/*
 * Shows or hides the waiting spinner by forwarding to the screen's failure handler delegate.
 * Activities that are not WbxBaseAppCompatActivity, or that lack the delegate, are ignored, so
 * calls on them do nothing.
 */
package com.fenretix.sdk.wepay.widget;

import android.app.Activity;

import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;

/** The waiting shown over a screen: its failure handler's spinner. */
public final class LoadingTip {
    /**
     * The class holds no state, so one shared instance serves every activity.
     */
    private static final LoadingTip INSTANCE = new LoadingTip();

    private LoadingTip() {
    }

    public static LoadingTip getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        set(activity, true);
    }

    public void hide(Activity activity) {
        set(activity, false);
    }

    private static void set(Activity activity, boolean show) {
        if (!(activity instanceof WbxBaseAppCompatActivity)) return;
        WbxFailureHandlerActivityDelegate handler = ((WbxBaseAppCompatActivity) activity).getDelegate(WbxFailureHandlerActivityDelegate.class);
        if (handler != null) handler.handlerLoading(show);
    }
}
