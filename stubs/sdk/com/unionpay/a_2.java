/*
 * Stand-in for the UnionPay payment SDK's entry point (obfuscated name kept as the callers spell it),
 * which no registry serves. It starts the given pay activity for a result, as the real SDK does;
 * the PayActivity stand-in charges nothing and answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    /** Request code of the pay activity; the result comes back to the caller's onActivityResult. */
    public static final int REQUEST_PAY = 10;

    /** Starts payActivity for the transaction number tn in the given mode ("00" = production). */
    public static void a(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn,
            String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
