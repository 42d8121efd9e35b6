/*
 * Lists the lifecycle hooks a mixin delegate can receive, each with an empty default, so an
 * implementation overrides only the ones it needs. MixinActivityDelegateHelper calls attach once,
 * right after it makes the delegate. It then forwards each activity callback of the same name to
 * every delegate, in its list order.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** A piece of an activity's behaviour, told of the activity's lifecycle; override what is needed. */
public interface MixinActivityDelegate {
    /**
     * Called once, before any other hook; implementations that need the activity later keep it
     * here.
     */
    default void attach(Activity activity) {
    }

    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityInitView(Activity activity) {
    }

    default void onActivityInitViewData(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }

    default void onActivityFinish(Activity activity) {
    }

    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    default void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onActivityNewIntent(Activity activity, Intent intent) {
    }

    default void onActivityOverridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
    }
}
