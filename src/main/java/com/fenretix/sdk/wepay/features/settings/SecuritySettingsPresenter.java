/*
 * Reads the owner's face check status and turns face pay or password-free pay off at the wallet
 * server, reporting each outcome back to the settings view.
 */
package com.fenretix.sdk.wepay.features.settings;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;

/** The owner's face check status, and turning face pay and password-free pay off, at the wallet server. */
public class SecuritySettingsPresenter extends AbstractWbxPresenter<SecuritySettingsApi> implements SecuritySettingsPresenterApi {
    private boolean enableFaceAuth;

    @Override
    public boolean isEnableFaceAuth() {
        return enableFaceAuth;
    }

    @Override
    public void onHttpQueryPersonAuthStatus() {
        SecuritySettingsApi view = mViewAPI;
        // A failed query hides the row instead.
        getWePayApi().queryPersonAuthStatus(view.getWbxBundle().getEvoke(), status -> {
            // The row is tappable only while the check has not passed: passed true gives false.
            enableFaceAuth = !status.get("passed").getAsBoolean();
            view.onShowPersonAuthLayout(true);
            view.setPersonAuthStatus(status.get("status").getAsString(), enableFaceAuth);
        }, failure -> view.onShowPersonAuthLayout(false));
    }

    @Override
    public void onHttpCloseScanFacePay() {
        close(true);
    }

    @Override
    public void onHttpPaycodeFreePasswordPayClose() {
        close(false);
    }

    /**
     * face true acts on face pay, false on password-free pay; loading shows until success, and the
     * view then hears disable with keepStatus false.
     */
    private void close(boolean face) {
        SecuritySettingsApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().closeSafetySwitch(view.getWbxBundle().getEvoke(), face, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            if (face) view.disableScanFace(false);
            else view.disableFreePassword(false);
        }, failure -> {
            // On failure disable comes with keepStatus true, after the failure is shown.
            view.getWbxFailureHandler().handleFailure(failure);
            if (face) view.disableScanFace(true);
            else view.disableFreePassword(true);
            // the switch goes back to on
            if (face) view.setScanFacePayState(true);
            else view.setFreePasswordState(true);
        });
    }
}
