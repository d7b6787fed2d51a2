/*
 * Shows the outcome of a domestic (RMB) withdrawal passed in as the "withdrawRMB" extra: bank
 * name, card number, expected arrival time and the amount. The yuan sign is drawn at 70% size.
 * Confirming returns RESULT_OK so the caller can close as well.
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
import com.talsarix.meixin.agent.entity.BankCard;
import com.talsarix.meixin.agent.entity.WithdrawRMB;
import com.talsarix.meixin.agent.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

public class ActWithdrawCashResultRMB extends BaseActivity {

    private TextView amountTv;
    private TextView bankNameTv;
    private TextView bankNumberTv;
    private TextView confirmTimeTv;
    private WithdrawRMB withdrawRmb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_cash_result_rmb);
        // Without the extra, or when it holds null, views are not bound and the layout's defaults
        // stay on screen.
        if (getIntent().getExtras() != null) {
            withdrawRmb = (WithdrawRMB) getIntent().getExtras().getSerializable("withdrawRMB");
            if (withdrawRmb != null) {
                initViews();
                showResult(withdrawRmb);
            }
        }
    }

    private void initViews() {
        amountTv = (TextView) findViewById(R.id.cash_money_tv);
        bankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        bankNumberTv = (TextView) findViewById(R.id.bank_number_tv);
        confirmTimeTv = (TextView) findViewById(R.id.confirm_time_tv);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller the user acknowledged the result.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void showResult(WithdrawRMB withdrawRmb) {
        BankCard bandCard = withdrawRmb.getBandCard();
        if (bandCard != null) {
            // An empty bank name or number leaves that view's layout text in place.
            if (!TextUtils.isEmpty(bandCard.getBankName())) {
                bankNameTv.setText(bandCard.getBankName());
            }
            if (!TextUtils.isEmpty(bandCard.getNumber())) {
                bankNumberTv.setText(bandCard.getNumber());
            }
        }
        // The expected time arrives as an ISO string and is reformatted by DateUtil; when it is
        // absent, a fallback message with a contact number is shown instead.
        if (!TextUtils.isEmpty(withdrawRmb.getChinapayConfirmExpect())) {
            confirmTimeTv.setText("预计到账时间："
                    + DateUtil.formatIsoToDateTime(withdrawRmb.getChinapayConfirmExpect()));
        } else {
            confirmTimeTv.setText("暂无预计时间,请联系客服4000 000 000");
        }
        String amount = "¥" + withdrawRmb.getAmount();
        SpannableString amountSpanString = new SpannableString(amount);
        // Only index 0 to 1, the "¥" sign, is shrunk; for "¥500" the digits keep full size.
        amountSpanString.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountTv.setText(amountSpanString);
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
