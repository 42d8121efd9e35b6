package com.fenretix.sdk.wepay.features.paycode;

import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.features.NetworkChangeCompatDelegate;

/** The payment code's screen, as its presenter and fragments use it. */
public interface OwnPaycodeApi {
    NetworkChangeCompatDelegate getNetworkChangeCompatDelegate();

    OwnPaycodePresenterApi getOwnPaycodePresenterApi();

    void replaceFragment(Fragment fragment);

    void postMoreButtonVisible(boolean visible);

    void onShowFreePasswordAuthDialog();
}
