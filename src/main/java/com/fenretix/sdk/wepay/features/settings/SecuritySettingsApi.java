package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The security settings as their presenter drives them. */
public interface SecuritySettingsApi extends AbstractWbxMixinDelegateViewApi {
    /** Face pay turned off (keepStatus: it failed, the switch stays as it was). */
    void disableScanFace(boolean keepStatus);

    void disableFreePassword(boolean keepStatus);

    void enableScanFace();

    void enableFreePassword();

    /** A tap on a switch is undone. */
    void onRollbackScanFacePayState();

    void onRollbackFreePasswordState();

    void setScanFacePayState(boolean opened);

    void setFreePasswordState(boolean opened);

    /** The owner's face check row: shown, its status, and whether it can be tapped. */
    void onShowPersonAuthLayout(boolean show);

    void setPersonAuthStatus(String statusText, boolean isClickable);
}
