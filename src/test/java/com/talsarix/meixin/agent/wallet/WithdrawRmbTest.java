/*
 * Robolectric tests of the RMB withdrawal flow, against the server from ServerTest. openForm and
 * withdrawFromAssetTabReachesResult both reach the form from the Asset tab's RMB page. fill types
 * the amount and pay password, and can request an SMS code. The tests then check the result
 * screen, the server-side balance, refusals shown as toasts, and the real-name and first-card
 * screens a new member must pass first.
 */
package com.talsarix.meixin.agent.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActMemberInfoEdit;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWithdrawCashAddBankCard;
import com.talsarix.meixin.agent.activity.ActWithdrawCashApplyRMB;
import com.talsarix.meixin.agent.activity.ActWithdrawCashResultRMB;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.entity.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WithdrawRmbTest extends WalletScreens {

    /** The RMB account's withdraw button on the Asset tab opens the form with the balance. */
    private static ActWithdrawCashApplyRMB openForm(String mobile) {
        MainTabActivity main = mainTab(mobile, 1);
        // On this page, btn_top_up is the button that starts the RMB withdraw form.
        assetPage(main, "人民币账户").findViewById(R.id.btn_top_up).performClick();
        return Robolectric.buildActivity(ActWithdrawCashApplyRMB.class, started(ActWithdrawCashApplyRMB.class)).setup().get();
    }

    private static void fill(Activity form, String amount, boolean sendCode) {
        type(form.getWindow().getDecorView(), R.id.cash_money_et, amount);
        type(form.getWindow().getDecorView(), R.id.pay_password_et, "654321");
        if (sendCode) {
            form.findViewById(R.id.send_code_btn).performClick();
            // The send-code button turns disabled once the code request has gone out. Waiting for
            // that makes sure the server has issued a code before it is read.
            waitFor(() -> !form.findViewById(R.id.send_code_btn).isEnabled());
        }
    }

    @Test
    public void withdrawFromAssetTabReachesResult() {
        MainTabActivity main = mainTab("13800000001", 1);
        View page = assetPage(main, "人民币账户");
        assertEquals("¥10000.0", text(page, R.id.account_balance));
        page.findViewById(R.id.btn_top_up).performClick();
        ActWithdrawCashApplyRMB form = Robolectric.buildActivity(ActWithdrawCashApplyRMB.class,
                started(ActWithdrawCashApplyRMB.class)).setup().get();
        // The form repeats the ¥10000.0 balance it was given as the amount that can be withdrawn.
        assertEquals("提示：本次可提现¥10000.0元", text(form.getWindow().getDecorView(), R.id.tip_cash));
        form.findViewById(R.id.expenses_tip_iv).performClick();
        // The fee tip icon opens ActWeb on the server's /m/withdraw/cn page.
        assertTrue(started(ActWeb.class).getStringExtra("link").endsWith("/m/withdraw/cn"));

        // The card spinner gets its adapter only when the card list arrives, so the form is filled
        // after that.
        waitFor(() -> ((Spinner) form.findViewById(R.id.bank_card_sp)).getAdapter() != null);
        fill(form, "100", true);
        // securityCode returns the code the server issued for this mobile, so the test types the
        // right one.
        type(form.getWindow().getDecorView(), R.id.security_code_et, server.securityCode("86 13800000001"));
        form.findViewById(R.id.submit).performClick();

        Intent result = started(ActWithdrawCashResultRMB.class);
        // 10000 - 100 - 2 = 9898: the 100 withdrawn plus a fee of 2 leave the account.
        assertEquals(10000 - 100 - 2, server.balance(1, 1), 0.001);
        ActWithdrawCashResultRMB shown = Robolectric.buildActivity(ActWithdrawCashResultRMB.class, result).setup().get();
        assertEquals("¥100.0", text(shown.getWindow().getDecorView(), R.id.cash_money_tv));
        // The result screen shows the card number of the card the form submitted.
        assertEquals("6222000011112222", text(shown.getWindow().getDecorView(), R.id.bank_number_tv));
        assertTrue(text(shown.getWindow().getDecorView(), R.id.confirm_time_tv).startsWith("预计到账时间："));
        shown.findViewById(R.id.submit).performClick();
        // Confirming on the result screen closes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
    }

    @Test
    public void wrongCodeAndAmountOverBalanceAreRefused() {
        ActWithdrawCashApplyRMB form = openForm("13800000001");
        double balance = server.balance(1, 1);
        waitFor(() -> ((Spinner) form.findViewById(R.id.bank_card_sp)).getAdapter() != null);
        fill(form, "100", true);
        String code = server.securityCode("86 13800000001");
        // Picks a code certain to differ from the real one: "111111" if the real one is "000000",
        // otherwise "000000".
        type(form.getWindow().getDecorView(), R.id.security_code_et, code.equals("000000") ? "111111" : "000000");
        form.findViewById(R.id.submit).performClick();
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());

        // Asks for the whole balance, which, with the fee, is more than the account holds. Only
        // the amount and code fields change, because the pay password from fill is still typed.
        type(form.getWindow().getDecorView(), R.id.cash_money_et, String.valueOf(balance));
        type(form.getWindow().getDecorView(), R.id.security_code_et, code);
        form.findViewById(R.id.submit).performClick();
        // The refusal comes from the server, so the test waits for the toast_f_21201 text. The
        // balance must be unchanged afterwards.
        waitFor(() -> form.getString(R.string.toast_f_21201).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(balance, server.balance(1, 1), 0.001);
    }

    @Test
    public void newMemberEntersRealNameThenAddsFirstCard() {
        // The 13800000002 member has no real name yet, so opening the form starts
        // ActMemberInfoEdit first.
        ActWithdrawCashApplyRMB form = openForm("13800000002");
        Intent edit = started(ActMemberInfoEdit.class);
        ActMemberInfoEdit info = Robolectric.buildActivity(ActMemberInfoEdit.class, edit).setup().get();
        type(info.getWindow().getDecorView(), R.id.real_name_et, "李四");
        type(info.getWindow().getDecorView(), R.id.identity_card_et, "110101199202021234");
        type(info.getWindow().getDecorView(), R.id.pay_password_et, "112233");
        info.findViewById(R.id.submit).performClick();
        waitFor(info::isFinishing);
        Intent member = shadowOf(info).getResultIntent();
        // The member sent back now has a pay password. Handing it to the form continues the flow.
        assertTrue(((Member) member.getSerializableExtra("member")).isPayPasswordExist());
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, member);

        // No card yet: the add-card screen comes first and can't be left without a card.
        Intent add = started(ActWithdrawCashAddBankCard.class);
        // isfirstadd marks the card screen as mandatory.
        assertTrue(add.getBooleanExtra("isfirstadd", false));
        // Its real-name field shows the name just entered.
        ActWithdrawCashAddBankCard card = Robolectric.buildActivity(ActWithdrawCashAddBankCard.class, add).setup().get();
        assertEquals("李四", text(card.getWindow().getDecorView(), R.id.real_name_tv));
        assertTrue(((android.widget.CheckBox) card.findViewById(R.id.checkBox)).isChecked()); // the card it sends is the default
        // Waits until the city spinner has its data before testing back and submit.
        waitFor(() -> ((Spinner) card.findViewById(R.id.city_sp)).getAdapter() != null);
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is swallowed on a first add, so the screen stays open.
        assertFalse(card.isFinishing());
        card.findViewById(R.id.submit).performClick();
        // Submitting with no card number puts the account_number_error message on that field and
        // sends nothing.
        assertEquals(card.getString(R.string.account_number_error),
                String.valueOf(((android.widget.EditText) card.findViewById(R.id.bank_number_et)).getError()));
        type(card.getWindow().getDecorView(), R.id.bank_number_et, "6225880012345678");
        card.findViewById(R.id.submit).performClick();
        waitFor(card::isFinishing);
        // The card screen's result intent goes back to the form, which adds the card to its
        // spinner.
        shadowOf(form).receiveResult(add, Activity.RESULT_OK, shadowOf(card).getResultIntent());

        Spinner cards = form.findViewById(R.id.bank_card_sp);
        // The spinner then holds two entries, with the new card selected.
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(cards.getSelectedItem().toString().endsWith("6225880012345678"));
    }
}
