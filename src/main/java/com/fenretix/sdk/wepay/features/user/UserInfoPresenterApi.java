package com.fenretix.sdk.wepay.features.user;

/** Fetches the wallet owner's real-name record. */
public interface UserInfoPresenterApi {
    boolean isAlreadyFetchUserInfo();

    void onHttpFetchUserInfo();
}
