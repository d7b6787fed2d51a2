/*
 * Tests ActProductDetail for product 1 against ServerTest's server, reading user 1's dollar
 * balance through server.balance(1, 2) before and after an order. openProduct logs in and waits
 * for the purchaser rows. buy presses the buy button, answers the share prompt and waits until a
 * different dialog is the latest. answer fills and confirms whichever dialog is newest, so answer
 * after buy handles the next prompt. Also covers the page bridge opening the ebook list, and
 * outside links leaving the screen.
 */
package com.talsarix.meixin.agent.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActAttachmentManage;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.util.TalsaRixBridgeInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Product detail: buying shares paid from the member's balance of the product's currency. */
public class ProductTest extends ServerTest {

    /** The detail of product 1 (US dollars, 1000 a share) as a list opens it, once loaded. */
    private static ActProductDetail openProduct() {
        login("13800000001", "123456");
        // Only the id is set; the screen loads the rest of the product from the server.
        Funding funding = new Funding();
        funding.setId(1);
        ActProductDetail detail = Robolectric.buildActivity(ActProductDetail.class,
                new Intent().putExtra("funding", funding)).setup().get();
        // The purchaser rows appear only once the detail reply has been applied, so this wait
        // marks a loaded screen.
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.purchaser_layout)).getChildCount() > 0);
        return detail;
    }

    /** Types into the latest dialog and presses OK, then waits for the server's answer. */
    private static void answer(String text) {
        // The latest dialog must contain R.id.edit_text, or findViewById returns null and setText
        // throws.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void buy(ActProductDetail detail, String shares) {
        detail.findViewById(R.id.btn_buy).performClick();
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        answer(shares);
        // Compares by identity: the wait ends when the server's answer has shown a new dialog,
        // whether the next prompt or a refusal.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != asked);
    }

    @Test
    public void buyingSharesPaysFromBalance() {
        ActProductDetail detail = openProduct();
        assertEquals("洛杉矶房产收益基金", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        TextView comment = detail.findViewById(R.id.comment_content);
        waitFor(() -> comment.getText().toString().endsWith("：收益很稳定"));
        // User 1, currency 2, the dollars product 1 is priced in.
        double before = server.balance(1, 2);
        buy(detail, "1");
        answer("654321");
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // One share at 1000 comes off the balance; the delta allows for floating-point error.
        assertEquals(before - 1000, server.balance(1, 2), 0.001);
        // The sold count goes up to 7 out of 1000 shares.
        assertTrue(((TextView) detail.findViewById(R.id.progress_count)).getText().toString().startsWith("7/1000"));
    }

    @Test
    public void productPageListsTheProductsEbooks() {
        login("13800000001", "123456");
        Funding funding = new Funding();
        funding.setId(1);
        // The extra url makes the detail host that page in its WebView with the bridge attached.
        ActProductDetail detail = Robolectric.buildActivity(ActProductDetail.class, new Intent().putExtra("funding", funding)
                .putExtra("url", server.baseUrl() + "/m/event/1")).setup().get();
        waitFor(() -> "洛杉矶房产收益基金".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        WebView page = detail.findViewById(R.id.webview);
        ((TalsaRixBridgeInterface) shadowOf(page).getJavascriptInterface("TalsarixBridge")).redirectShowEbookList(0);
        Intent manage = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActAttachmentManage.class.getName(), manage.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) manage.getSerializableExtra("ebooks")).size()); // the guide

        // A link to another site opens in the browser, away from the bridge.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/page"));
        assertEquals("http://other.example/page", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void orderOverTheBalanceIsNotPaid() {
        ActProductDetail detail = openProduct();
        double before = server.balance(1, 2);
        buy(detail, "3"); // 3000 dollars against 2000
        // The server refuses the order and the screen shows a dialog with the insufficient-balance
        // title.
        assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A refused order leaves the balance unchanged.
        assertEquals(before, server.balance(1, 2), 0.001);
    }
}
