package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.entity.CurrencyAccount;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.AccountCallback;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * 美元账户的操作菜单：美元提现、充值、账户明细。提现或充值页返回 RESULT_OK 时，
 * 本页也以 RESULT_OK 结束，资产页据此刷新（请求码 1110）。
 */
public class ActPopupWindow extends BaseActivity {

	private static final int USD = 2;

	private CurrencyAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_popup_window);

		findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (account != null) {
					startActivityForResult(new Intent(ActPopupWindow.this, ActWithdrawCashApplyUSA.class)
							.putExtra("currencySign", account.getCurrencySign()), 1);
				}
			}
		});
		findViewById(R.id.top_up_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (account != null) {
					startActivityForResult(new Intent(ActPopupWindow.this, ActTopUp.class)
							.putExtra("account", account.getCurrencyCode()), 2);
				}
			}
		});
		findViewById(R.id.bill_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (account != null) {
					startActivity(new Intent(ActPopupWindow.this, ActMyAccountBillDetail.class)
							.putExtra("cid", account.getCurrencyId())
							.putExtra("currencySign", account.getCurrencySign()));
					finish();
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		apiService.loadAccounts(buildTokenParams(), new AccountCallback() {
			@Override
			public void onResult(Account data) {
				if (data != null && data.getCurrencyAccounts() != null) {
					for (CurrencyAccount a : data.getCurrencyAccounts()) {
						if (a.getCurrencyId() == USD) {
							account = a;
						}
					}
				}
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
		finish();
	}
}
