/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), used because the SDK is served only as an AAR
 * and the Alipay service can't be had here. It is a billing stand-in that answers UNPAID: pay() returns an
 * Alipay-style result string "resultStatus={..};memo={..};result={..}" whose status is 6001 (user cancelled).
 * Only a test may make the next payment succeed, through setNextResultForTest; the app never calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID_STATUS = "6001";

    private static String nextResultStatus;

    /**
     * The activity is kept nowhere and no checkout screen opens, unlike the SDK, which shows
     * Alipay's payment pages over it.
     */
    public PayTask(Activity activity) {
    }

    /** Tests only: the status the next pay() answers with (e.g. "9000"); used once, then unpaid again. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : UNPAID_STATUS;
            nextResultStatus = null;
        }
        String memo = UNPAID_STATUS.equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? payInfo : "") + "}";
    }
}
