// Stand-in for the Alipay SDK's PayTask (billing), written from this app's calls; not that SDK's code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * No payment can be made here: payV2 answers "6001" (cancelled by the user). Only a test's own
 * setNextResultForTest gives another status, used once by the next payV2.
 */
public class PayTask {
    private static final AtomicReference<String> sNextResultStatus = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    public static void setNextResultForTest(String resultStatus) {
        sNextResultStatus.set(resultStatus);
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = sNextResultStatus.getAndSet(null);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status == null ? "6001" : status);
        result.put("memo", status == null ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }
}
