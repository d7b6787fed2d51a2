/*
 * Robolectric tests of topping up and of the bill list, run against the server from ServerTest.
 * pay types an amount, submits it, and builds the PayActivity that submit started. It then feeds
 * PayActivity's result back into ActTopUp through receiveResult, the way Android would. The bill
 * test seeds 25 recharges over plain HTTP, so the RMB flow list needs a second page.
 */
package com.talsarix.meixin.agent.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActMyAccountBillDetail;
import com.talsarix.meixin.agent.activity.ActPopupWindow;
import com.talsarix.meixin.agent.activity.ActTopUp;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.entity.AccountBill;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TopUpAndBillsTest extends WalletScreens {

    /** Submits the amount, lets the UnionPay stand-in answer and hands its answer back; returns its request. */
    private static Intent pay(ActTopUp topUp, String amount) {
        type(topUp.getWindow().getDecorView(), R.id.cash_money, amount);
        topUp.findViewById(R.id.submit).performClick();
        Intent request = started(PayActivity.class);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
        // Robolectric does not route results between activities, so the top-up screen gets
        // PayActivity's code and intent by hand.
        shadowOf(topUp).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return request;
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void topUpIsUnpaidUnlessThePaymentSucceeds() {
        login("13800000001", "123456");
        ActPopupWindow popup = Robolectric.buildActivity(ActPopupWindow.class).setup().get();
        // clickUntilStarted repeats the click, because top_up_btn does nothing until the sheet's
        // data reply is in.
        Intent open = clickUntilStarted(popup.findViewById(R.id.top_up_btn), ActTopUp.class);
        ActTopUp topUp = Robolectric.buildActivity(ActTopUp.class, open).setup().get();
        // The balance is read before paying, so the final check is relative to it.
        double balance = server.balance(1, 1);

        pay(topUp, "50");
        // With no test result set, PayActivity answers with a failure, and the screen shows
        // "支付失败！".
        assertEquals("支付失败！", shownMessage());

        // Makes the next PayActivity answer success. The second pay call then gets "支付成功！".
        PayActivity.setTestResult("success");
        Intent request = pay(topUp, "50");
        assertEquals("支付成功！", shownMessage());
        // The server holds the recharge under that transaction number; the gateway's notice credits it.
        assertTrue(server.completeRecharge(request.getStringExtra("tn")));
        // The balance rises by exactly the 50 paid. A 0.001 tolerance absorbs double rounding.
        assertEquals(balance + 50, server.balance(1, 1), 0.001);
    }

    @Test
    public void accountTabOpensBillsPageByPage() throws Exception {
        MainTabActivity main = mainTab("13800000001", 3);
        View tab = main.getWindow().getDecorView();
        // "¥ CNY" appears only once the account tab has loaded, so the later clicks find their
        // data.
        waitFor(() -> text(tab, R.id.account_number_tv).equals("¥ CNY"));
        // 25 paid top-ups make the RMB flows longer than one page (20).
        String token = UserPrefs.getToken(MXApplication.getInstance().getPreferences());
        // The token from the logged-in user's preferences lets these raw requests act as that
        // user.
        for (int i = 0; i < 25; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/recharge").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Form-encoded body with an amount of 1. Each such recharge later shows as a
                // "¥1.0" row.
                out.write(("token=" + token + "&amount=1").getBytes(StandardCharsets.UTF_8));
            }
            // The reply's chinapay_tn names the pending recharge, and completeRecharge credits it.
            // Its return value is not checked here.
            server.completeRecharge(new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("chinapay_tn"));
        }

        main.findViewById(R.id.account_layout).performClick();
        ActMyAccountBillDetail bills = Robolectric.buildActivity(ActMyAccountBillDetail.class,
                started(ActMyAccountBillDetail.class)).setup().get();
        ListView list = bills.findViewById(R.id.list_view);
        // The first page holds 20 of the 26 or more flows.
        waitFor(() -> list.getAdapter().getCount() == 20);
        // The newest entries come first, so the top row is one of the ¥1.0 recharges.
        assertEquals("¥1.0", text(list.getChildAt(0), R.id.cost));
        // Selecting row 19, the last of page one, scrolls to the bottom and makes the screen ask
        // for the next page.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() > 20);
        // After the second page, the last item is the investment entry, so it sorts after all 25
        // recharges.
        assertEquals("投资 悉尼公寓众筹", ((AccountBill) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent());
    }
}
