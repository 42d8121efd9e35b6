package com.fenretix.sdk.wepay.features.settings;

/** The security settings' requests. */
public interface SecuritySettingsPresenterApi {
    /** Whether the owner's face may still be checked (it has not passed yet). */
    boolean isEnableFaceAuth();

    void onHttpQueryPersonAuthStatus();

    void onHttpCloseScanFacePay();

    void onHttpPaycodeFreePasswordPayClose();
}
