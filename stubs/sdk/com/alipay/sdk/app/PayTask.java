// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. Billing is
// not available here: every payment answers unpaid, with resultStatus "6001" (not paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "payV2: Alipay is not available in this build, the order stays unpaid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available (stand-in)");
        result.put("result", "");
        return result;
    }
}
