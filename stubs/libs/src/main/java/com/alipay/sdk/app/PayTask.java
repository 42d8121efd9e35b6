// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app), written for this app. Alipay is an outside
// payment service that is not here: payV2 opens nothing and answers as a user who left the payment unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The payment's outcome: resultStatus 6001, the user did not pay. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available here");
        return result;
    }
}
