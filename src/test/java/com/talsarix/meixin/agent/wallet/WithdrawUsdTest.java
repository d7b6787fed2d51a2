/*
 * Robolectric tests of USD withdrawal and of abroad card handling, against the server from
 * ServerTest. The USD flow runs Asset tab, then popup sheet, then form, then result screen. Each
 * screen's result code is fed back into the one that started it, until the Asset tab shows the new
 * balance. The other tests add an abroad card from the form's spinner, and delete a card from the
 * Account tab's card manager, checking the tab's card count.
 */
package com.talsarix.meixin.agent.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActCardManage;
import com.talsarix.meixin.agent.activity.ActPopupWindow;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWithdrawCashAddAbroadCard;
import com.talsarix.meixin.agent.activity.ActWithdrawCashApplyUSA;
import com.talsarix.meixin.agent.activity.ActWithdrawCashResultUSA;
import com.talsarix.meixin.agent.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WithdrawUsdTest extends WalletScreens {

    @Test
    public void withdrawUsdThroughTheAccountSheet() {
        MainTabActivity main = mainTab("13800000001", 1);
        // On the USD page, btn_top_up starts the ActPopupWindow sheet rather than a form.
        assetPage(main, "美元账户").findViewById(R.id.btn_top_up).performClick();
        Intent sheet = started(ActPopupWindow.class);
        ActPopupWindow popup = Robolectric.buildActivity(ActPopupWindow.class, sheet).setup().get();
        // The withdraw button does nothing until the sheet's reply is in, so it is clicked until
        // the form starts.
        Intent apply = clickUntilStarted(popup.findViewById(R.id.withdraw_btn), ActWithdrawCashApplyUSA.class);
        assertEquals("$", apply.getStringExtra("currencySign"));

        ActWithdrawCashApplyUSA form = Robolectric.buildActivity(ActWithdrawCashApplyUSA.class, apply).setup().get();
        View v = form.getWindow().getDecorView();
        // Both the card list and the fee come from replies, so the form is used only when both
        // have arrived.
        waitFor(() -> ((Spinner) form.findViewById(R.id.bank_card_sp)).getAdapter() != null && text(v, R.id.expenses_amount_tv).length() > 0);
        assertEquals("提示：本次可提现$2000.0元", text(v, R.id.tip_cash));
        // The USD fee is $25.0, against ¥2 in the RMB flow.
        assertEquals("$25.0", text(v, R.id.expenses_amount_tv));
        type(v, R.id.cash_money_et, "100");
        type(v, R.id.pay_password_et, "654321");
        form.findViewById(R.id.send_code_btn).performClick();
        waitFor(() -> !form.findViewById(R.id.send_code_btn).isEnabled());
        type(v, R.id.security_code_et, server.securityCode("86 13800000001"));
        form.findViewById(R.id.submit).performClick();

        Intent result = started(ActWithdrawCashResultUSA.class);
        // 2000 - 100 - 25 = 1875: the amount plus the $25 fee leave the account.
        assertEquals(2000 - 100 - 25, server.balance(1, 2), 0.001);
        ActWithdrawCashResultUSA shown = Robolectric.buildActivity(ActWithdrawCashResultUSA.class, result).setup().get();
        assertEquals("$100.0", text(shown.getWindow().getDecorView(), R.id.cash_money_tv));
        // The result screen shows the SWIFT code of the card the form submitted.
        assertEquals("BOFAUS3N", text(shown.getWindow().getDecorView(), R.id.swift_code_tv));

        // Each screen closes with RESULT_OK back to the Asset tab, which reloads the balances.
        shown.findViewById(R.id.submit).performClick();
        // The result is passed back one level at a time: result screen to form, form to sheet,
        // sheet to main screen. Each step uses the previous screen's result code.
        shadowOf(form).receiveResult(result, shadowOf(shown).getResultCode(), null);
        shadowOf(popup).receiveResult(apply, shadowOf(form).getResultCode(), null);
        // The sheet closes itself when it gets the form's RESULT_OK.
        assertTrue(popup.isFinishing());
        shadowOf(main).receiveResult(sheet, shadowOf(popup).getResultCode(), null);
        // The Asset tab reloads after the sheet's result, and shows 1875.0, as computed above.
        waitFor(() -> "$1875.0".equals(text(assetPage(main, "美元账户"), R.id.account_balance)));
    }

    @Test
    public void addAbroadCardFromTheWithdrawForm() {
        login("13800000001", "123456");
        // The form is opened directly with the "$" sign, skipping the Asset tab.
        ActWithdrawCashApplyUSA form = Robolectric.buildActivity(ActWithdrawCashApplyUSA.class,
                new Intent().putExtra("currencySign", "$")).setup().get();
        Spinner cards = form.findViewById(R.id.bank_card_sp);
        waitFor(() -> cards.getAdapter() != null);
        // The count includes the final add-card entry, so before - 1 is its position.
        int before = cards.getAdapter().getCount();
        cards.setSelection(before - 1); // "添加银行卡"
        // Picking that entry starts the abroad add-card screen, with no click needed.
        Intent add = started(ActWithdrawCashAddAbroadCard.class);

        ActWithdrawCashAddAbroadCard card = Robolectric.buildActivity(ActWithdrawCashAddAbroadCard.class, add).setup().get();
        View v = card.getWindow().getDecorView();
        // The holder state spinner fills from a reply, so the form waits for it.
        waitFor(() -> ((Spinner) card.findViewById(R.id.holder_state_sp)).getAdapter() != null);
        type(v, R.id.swift_et, "CHASUS33");
        type(v, R.id.username_et, "ZHANG SAN");
        card.findViewById(R.id.submit).performClick();
        // Submitting with no account number sets account_number_error on that field and keeps the
        // screen open.
        assertEquals(card.getString(R.string.account_number_error), String.valueOf(((EditText) card.findViewById(R.id.usernumber_et)).getError()));
        type(v, R.id.usernumber_et, "987654321");
        type(v, R.id.bank_name_et, "Chase");
        card.findViewById(R.id.submit).performClick();
        waitFor(card::isFinishing);

        shadowOf(form).receiveResult(add, shadowOf(card).getResultCode(), null);
        // Given the card screen's result code, the form reloads its cards and gains one entry.
        waitFor(() -> cards.getAdapter().getCount() == before + 1);
        // The new card sits at position 1 and reads as SWIFT code, two spaces, then account
        // number.
        assertEquals("CHASUS33  987654321", cards.getAdapter().getItem(1).toString());
    }

    @Test
    public void manageAbroadCardsFromAccountTab() {
        MainTabActivity main = mainTab("13800000001", 3);
        View tab = main.getWindow().getDecorView();
        waitFor(() -> text(tab, R.id.card_amount_tv).length() > 0);
        // The card count is read from the tab, so the deletion can be checked against it.
        int count = Integer.parseInt(text(tab, R.id.card_amount_tv));
        main.findViewById(R.id.card_layout).performClick();
        Intent manage = started(ActCardManage.class);
        ActCardManage cards = Robolectric.buildActivity(ActCardManage.class, manage).setup().get();
        ListView list = cards.findViewById(R.id.list_view);
        // Tapping a card opens an ActWeb page; started() takes that intent off the queue.
        list.performItemClick(list.getChildAt(0), 0, 0);
        started(ActWeb.class);

        // A long press asks for confirmation, and its positive button deletes the card on the
        // server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == count - 1);
        // Back closes the manager with a result code that, passed to the main screen, makes the
        // tab reload its card count.
        cards.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(manage, shadowOf(cards).getResultCode(), null);
        waitFor(() -> text(tab, R.id.card_amount_tv).equals(String.valueOf(count - 1)));
    }
}
