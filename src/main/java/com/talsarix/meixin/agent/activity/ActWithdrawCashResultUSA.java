/*
 * Shows the outcome of an abroad withdrawal passed in as the "withdrawUSA" extra: SWIFT code,
 * account number and the amount with its currency sign. Confirming returns RESULT_OK, which makes
 * ActWithdrawCashApplyUSA finish through request 3011.
 */
package com.talsarix.meixin.agent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.WithdrawUSA;
import com.umeng.analytics.MobclickAgent;

public class ActWithdrawCashResultUSA extends BaseActivity {

    private TextView swiftCodeTv;
    private TextView accountNumberTv;
    private TextView cashMoneyTv;
    private WithdrawUSA withdrawUsa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_cash_result_usa);
        if (getIntent().getExtras() != null) {
            withdrawUsa = (WithdrawUSA) getIntent().getExtras().getSerializable("withdrawUSA");
            // A missing extra or null object leaves views unbound, and the screen shows the layout
            // defaults.
            if (withdrawUsa != null) {
                initViews();
                showResult(withdrawUsa);
            }
        }
    }

    private void initViews() {
        swiftCodeTv = (TextView) findViewById(R.id.swift_code_tv);
        accountNumberTv = (TextView) findViewById(R.id.account_number_tv);
        cashMoneyTv = (TextView) findViewById(R.id.cash_money_tv);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void showResult(WithdrawUSA withdrawUsa) {
        AbroadCard abroadCard = withdrawUsa.getAbroadCard();
        if (abroadCard != null) {
            // Empty card fields leave the layout text in place.
            if (!TextUtils.isEmpty(abroadCard.getSwift())) {
                swiftCodeTv.setText(abroadCard.getSwift());
            }
            if (!TextUtils.isEmpty(abroadCard.getUsernumber())) {
                accountNumberTv.setText(abroadCard.getUsernumber());
            }
        }
        Currency currency = withdrawUsa.getCurrency();
        // Without a currency or sign, the amount view is not set at all.
        if (currency != null && !TextUtils.isEmpty(currency.getSign())) {
            String amount = currency.getSign() + withdrawUsa.getAmount();
            SpannableString amountSpanString = new SpannableString(amount);
            // The span covers the whole sign, whatever its length; for "US$250" the first three
            // characters are shrunk to 70%.
            amountSpanString.setSpan(new RelativeSizeSpan(0.7f), 0, currency.getSign()
                    .length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cashMoneyTv.setText(amountSpanString);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
