package com.fenretix.sdk.wepay.features.password;

import com.fenretix.utils.function.Blocker;

/** Checks the pay password entered. */
public interface CheckPwdPresenterApi {
    /** On a wrong password the failure shows and clear runs, so it can be entered again. */
    void onHttpCheckTradePassword(String password, Blocker clear);
}
