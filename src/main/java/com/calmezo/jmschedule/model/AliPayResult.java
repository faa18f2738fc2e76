package com.calmezo.jmschedule.model;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled), result and memo.
 */
public class AliPayResult {

    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
