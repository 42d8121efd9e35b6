// Stand-in for pre-lollipop-activity-transition (com.kogitune.activity_transition), written for this app:
// starts an Activity carrying the on-screen bounds of the view it opens from, for ActivityTransition to grow
// its own view out of.
package com.kogitune.activity_transition;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class ActivityTransitionLauncher {

    static final String EXTRA_FROM_BOUNDS = "com.kogitune.activity_transition.FROM_BOUNDS";

    private final Activity activity;
    private View fromView;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher with(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    public ActivityTransitionLauncher from(View view) {
        this.fromView = view;
        return this;
    }

    public void launch(Intent intent) {
        int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        intent.putExtra(EXTRA_FROM_BOUNDS, new int[]{location[0], location[1], fromView.getWidth(), fromView.getHeight()});
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
