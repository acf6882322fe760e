/*
 * Holds the two fields read from the raw result map of an Alipay payment.
 */
package com.yb.loc.pay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: resultStatus 9000 is paid, 6001 cancelled.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null.
        if (rawResult == null) {
            return;
        }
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
