// Stand-in for pre-lollipop-activity-transition (com.kogitune.activity_transition), written for this app:
// in the started Activity, animates the target view from the bounds ActivityTransitionLauncher recorded to its
// own place (scale and translation), once it is laid out. Without recorded bounds, or when the Activity is
// re-created (savedInstanceState != null), nothing is animated.
package com.kogitune.activity_transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

public class ActivityTransition {

    private final Intent intent;
    private Animator.AnimatorListener enterListener;
    private View toView;
    private int duration = 300;

    private ActivityTransition(Intent intent) {
        this.intent = intent;
    }

    public static ActivityTransition with(Intent intent) {
        return new ActivityTransition(intent);
    }

    public ActivityTransition enterListener(Animator.AnimatorListener listener) {
        this.enterListener = listener;
        return this;
    }

    public ActivityTransition to(View view) {
        this.toView = view;
        return this;
    }

    public ActivityTransition duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ExitActivityTransition start(Bundle savedInstanceState) {
        final int[] from = intent.getIntArrayExtra(ActivityTransitionLauncher.EXTRA_FROM_BOUNDS);
        if (savedInstanceState == null && from != null && toView != null) {
            toView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    toView.getViewTreeObserver().removeOnPreDrawListener(this);
                    animateFrom(from);
                    return true;
                }
            });
        }
        return new ExitActivityTransition();
    }

    private void animateFrom(int[] from) {
        int[] to = new int[2];
        toView.getLocationOnScreen(to);
        int width = Math.max(toView.getWidth(), 1);
        int height = Math.max(toView.getHeight(), 1);
        toView.setPivotX(0);
        toView.setPivotY(0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(toView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, (float) from[2] / width, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, (float) from[3] / height, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from[0] - to[0], 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from[1] - to[1], 0f));
        animator.setDuration(duration);
        if (enterListener != null) animator.addListener(enterListener);
        animator.start();
    }
}
