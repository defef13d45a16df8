/*
 * Stand-in for Alipay's PayTask. Alipay billing is not rebuilt here: every payment answers
 * unpaid (resultStatus 6001, the user cancelled). Only a test's own call to setResultStatus
 * makes it answer otherwise; the app never calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    // For tests only.
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Both arguments are ignored and no payment screen opens, unlike Alipay's SDK, which runs the
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
