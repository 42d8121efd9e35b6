// Stand-in for pre-lollipop-activity-transition (com.kogitune.activity_transition), written for this app:
// the exit side of a transition; the app only gives it a listener and never runs the exit animation.
package com.kogitune.activity_transition;

import android.animation.Animator;

public class ExitActivityTransition {

    private Animator.AnimatorListener exitListener;

    ExitActivityTransition() {}

    public ExitActivityTransition exitListener(Animator.AnimatorListener listener) {
        this.exitListener = listener;
        return this;
    }
}
