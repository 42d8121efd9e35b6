package com.fenretix.sdk.wepay.features.agreement;

import android.view.View;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;

/** Confirms an agreement, and the page's hints. */
public interface AgreementPresenterApi {
    /** The agreement confirmed goes back to the page that opened this one ("KEY_BEAN"). */
    void agreementConfirm(AgreementBean agreement);

    /** Tells the reader to read to the end first. */
    void showCenterHintAnimation(View view);

    /** The confirm bar comes up. */
    void showBottomConfirmAnimation(View view);

    void onActivityPause();

    void onActivityResume();
}
