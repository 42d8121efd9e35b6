package com.fenretix.sdk.wepay.features.auth;

/** The face the liveness check took, and its check by the wallet server. */
public interface AuthPersonPortraitPresenterApi {
    void setPortraitImageFile(String path);

    void onHttpAuthPerson();
}
