package com.fenretix.sdk.wepay.features.password;

import android.view.View;

import com.fenretix.utils.function.Blocker;

/** Sets the pay password: the first entry is kept here until the second one matches it. */
public interface SetupPwdPresenterApi {
    /** The first entry (the keyboard's keys), empty while it is awaited. */
    String getPassword();

    void setPassword(String password);

    /** Sends the password; clear runs when it is refused. */
    void onHttpPayPassword(Blocker clear);

    /** Opens the first agreement not confirmed yet. */
    void startNeedConfirmAgreementsPage();

    void showAgreementShakeAnimation(View view);
}
