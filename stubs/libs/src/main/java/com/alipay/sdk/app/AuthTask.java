// Stand-in for the Alipay SDK's authorisation call (com.alipay.sdk.app), written for this app. Alipay is an
// outside service that is not here: authV2 opens nothing and answers as a user who did not authorise.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** The authorisation's outcome: resultStatus 6001, the user did not authorise, so no auth code. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available here");
        return result;
    }
}
