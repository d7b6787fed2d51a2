/*
 * Stand-in for the UnionPay payment screen, which no registry serves.
 * Billing is not rebuilt: it charges nothing and always answers unpaid, finishing at once with the
 * result extra "pay_result" = "fail". Only a test may make the next payment answer otherwise, through
 * setTestResult; no main code calls it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String testResult;

    /** Test hook: the next PayActivity answers this "pay_result" (e.g. "success") once, then "fail" again. */
    public static void setTestResult(String result) {
        testResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = testResult != null ? testResult : "fail";
        testResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
