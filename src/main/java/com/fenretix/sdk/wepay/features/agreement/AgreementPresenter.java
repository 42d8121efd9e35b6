/*
 * Returns the confirmed agreement to the caller and ends the page, and runs two view animations.
 * The centre hint only plays while the activity is resumed, which the pause and resume calls
 * track.
 */
package com.fenretix.sdk.wepay.features.agreement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;

/** The agreement confirmed is the page's result; the hints are short animations. */
public class AgreementPresenter extends AbstractWbxPresenter<AgreementApi> implements AgreementPresenterApi {
    private boolean resumed;

    @Override
    public void agreementConfirm(AgreementBean agreement) {
        Activity activity = (Activity) getContext();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_BEAN", agreement));
        activity.finish();
    }

    @Override
    public void showCenterHintAnimation(View view) {
        // The flag is false until the first onActivityResume, so no hint plays before that.
        if (!resumed) return;
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        // The view shows fully, holds for 1.5 s, fades over 0.3 s, and is then removed from the
        // layout.
        view.animate().alpha(0f).setStartDelay(1500).setDuration(300).withEndAction(() -> view.setVisibility(View.GONE));
    }

    @Override
    public void showBottomConfirmAnimation(View view) {
        view.animate().translationY(0).setDuration(300);
    }

    @Override
    public void onActivityPause() {
        resumed = false;
    }

    @Override
    public void onActivityResume() {
        resumed = true;
    }
}
