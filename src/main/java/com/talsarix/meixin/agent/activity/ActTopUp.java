/*
 * Recharge screen: the user enters an amount, the app asks the server for a recharge, and if the
 * response carries a UnionPay transaction number it hands over to the UnionPay payment activity.
 * The payment result comes back through onActivityResult as a "pay_result" extra. It is shown in a
 * dialog whose button also clears the amount field. Leaving by the home button or the back key
 * sets RESULT_OK before finishing.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Recharge;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.RechargeResponseHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.uppay.PayActivity;

public class ActTopUp extends BaseActivity {
	private TextView tipCash;
	private EditText cashMoney;
	private String account;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_top_up);
		
		if (getIntent().getExtras() != null) {
			account = getIntent().getExtras().getString("account");
		}
		
		initViews();
	}
	
	private void initViews() {
		tipCash = (TextView) findViewById(R.id.tip_cash);
		cashMoney = (EditText) findViewById(R.id.cash_money);
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the text is sent as typed, with no numeric or
				// range check.
				if (!TextUtils.isEmpty(cashMoney.getText())) {
					RequestParams params = buildTokenParams();
					params.add("amount", cashMoney.getText().toString());
					params.add("source", "app_android");
					// source and paymethod are fixed for every request from this screen.
					params.add("paymethod", "chinapay");
					apiService.recharge(params, createRechargeHandler());
				} else {
					cashMoney.setError(getResources().getString(R.string.recharge_error));
				}
			}
		});
	}
	
	private RechargeResponseHandler createRechargeHandler() {
        return new RechargeResponseHandler() {
        	
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void handleRecharge(Recharge recharge) {
				// Without a transaction number nothing is launched, and onFinish only dismisses
				// the progress dialog.
				if (!TextUtils.isEmpty(recharge.getChinapayTn())) {
					// Passes this activity, PayActivity, the transaction number and the fixed
					// string "00"; the outcome arrives later in onActivityResult.
					com.unionpay.a_2.a(ActTopUp.this, PayActivity.class, null, null, recharge.getChinapayTn(), "00");
				}
			}

            @Override
            public void handleError(ApiException data) {
                ToastHelper.showToast(getApplicationContext(), data.getCode());
            }

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}
        };
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent is ignored. Otherwise the "pay_result" extra is compared
		// case-insensitively with success, fail and cancel. Any other value leaves the message
		// empty, so the dialog appears without text.
		if (intent != null) {
			String msg = "";
			String str = intent.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			
			new AlertDialog.Builder(this).setTitle("支付结果通知").setMessage(msg).setInverseBackgroundForced(true)
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Acknowledging the result clears the amount field, whatever the
							// outcome was.
							cashMoney.setText("");
							dialog.dismiss();
						}
					}).create().show();
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.action_account:
			startActivity(new Intent(this, ActTopUp.class));
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	protected ProgressDialog showProgressDialog() {
		// Created once and reused, so repeated requests show the same dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
		return progressDialog;
	}

	protected void dismissProgressDialog() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that case is ignored.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the superclass back handling does not run.
		// The result is RESULT_OK whether or not a payment was made.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
