/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not on Maven Central), a plain
 * stand-in: nothing is paid. payV2 answers unpaid, as when the user cancels in Alipay
 * (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's "the user cancelled" status. */
    public static final String STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order: always answers unpaid (6001, cancelled); the order string is not sent. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    /**
     * Fixed at "0" in this stub, where the Alipay SDK's getVersion reports its own SDK version.
     */
    public String getVersion() {
        return "0";
    }
}
