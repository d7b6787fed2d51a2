/*
 * Lets a member add a bank card for cash withdrawal. It shows their name and ID number, loads
 * province and bank choices from the API, then loads cities for whichever province is picked, and
 * posts the card number with the chosen city and bank ids. onCreate requests regions and banks,
 * and their callback fills the province and bank spinners. Picking a province requests its cities,
 * picking a city or bank records its id, and submit sends the add request, whose callback hands
 * the updated card list back to the caller. Each spinner's tag holds the entity list behind its
 * adapter, so a selected position maps back to an id.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.BankCard;
import com.talsarix.meixin.agent.entity.BankCardOption;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Member;
import com.talsarix.meixin.agent.entity.Province;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.BankCardListHandler;
import com.talsarix.meixin.agent.response.CityListHandler;
import com.talsarix.meixin.agent.response.ProvinceListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActWithdrawCashAddBankCard extends BaseActivity {

	private TextView realNameView;
	private TextView nationalNumberView;
	private EditText bankNumberEdit;
	private Spinner provinceSpinner, citySpinner, bankSpinner;
	private CheckBox defaultCheckBox;
	/**
	 * Starts at 1, as the layout's box starts ticked; the listener follows each change.
	 */
	private int isDefault = 1;
	/**
	 * Ids sent with the add request, set only by the city and bank spinner listeners. If nothing
	 * has been selected they stay 0 and are sent as 0.
	 */
	private int cityId;
	private int bankId;
	private Member member;
	/**
	 * True when the caller marks this as the first card. The action bar home button is then off
	 * and back does nothing, so the screen closes only after a successful add.
	 */
	private boolean isFirstAdd = false;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw_cash_add_bank_card);
		// With no extras, member stays null and the name and ID views keep their layout text.
		if (getIntent().getExtras() != null) {
			member = (Member) getIntent().getExtras().getSerializable("member");
			isFirstAdd=getIntent().getBooleanExtra("isfirstadd", false);
			if(isFirstAdd){
				actionBar.setHomeButtonEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
		initViews();
		// Runs after initViews so the spinners and their listeners exist when the callback fills
		// them.
		apiService.getRegionsAndBanks(buildTokenParams(), newRegionListCallback());

	}

	private void initViews() {
		realNameView = (TextView) findViewById(R.id.real_name_tv);
		nationalNumberView = (TextView) findViewById(R.id.national_number_tv);
		if (member != null) {
			if (!TextUtils.isEmpty(member.getRealName()))
				realNameView.setText(member.getRealName());
			if (!TextUtils.isEmpty(member.getIdentityCard()))
				nationalNumberView.setText(member.getIdentityCard());
		}
		bankNumberEdit = (EditText) findViewById(R.id.bank_number_et);
		defaultCheckBox = (CheckBox) findViewById(R.id.checkBox);
		defaultCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						if (checked)
							isDefault = 1;
						else
							isDefault = 0;

					}
				});
		provinceSpinner = (Spinner) findViewById(R.id.province_sp);
		provinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The tag holds the province list set in the region callback, in the same
						// order as the adapter's names, so arg2 indexes the chosen province. Each
						// selection starts a new city request whose result replaces the city
						// spinner's list.
						Container<Province> provinces = (Container<Province>) provinceSpinner
								.getTag();
						apiService.getCities(buildTokenParams(), provinces.get(arg2)
								.getProvinceId(), newCityListCallback());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		citySpinner = (Spinner) findViewById(R.id.city_sp);
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// City entries are Province objects too, and their getProvinceId value is what is
				// sent as aid.
				Container<Province> cities = (Container<Province>) citySpinner
						.getTag();
				cityId = cities.get(arg2).getProvinceId();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		bankSpinner = (Spinner) findViewById(R.id.bank_sp);
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Bank entries are also Province objects, and their getProvinceId value is sent as
				// bid.
				Container<Province> banks = (Container<Province>) bankSpinner
						.getTag();
				bankId = banks.get(arg2).getProvinceId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked, and the number is sent as typed. An empty field shows
				// an error on the field and sends nothing.
				if (bankNumberEdit.length() > 0) {
					RequestParams params = buildTokenParams();
					params.put("number",
							bankNumberEdit.getText().toString());
					params.put("aid", cityId);
					params.put("bid", bankId);
					params.put("isdefault", isDefault);
					apiService
							.addBankCard(params, newBankCardCallback());
				} else
					bankNumberEdit.setError(getResources().getString(
							R.string.account_number_error));

			}
		});
	}

	/**
	 * Province and bank names are built in the same order as their lists, and each list is stored
	 * as the spinner tag, so listener positions line up with entities.
	 */
	private ProvinceListHandler newRegionListCallback() {
		return new ProvinceListHandler() {

			@Override
			public void onResult(BankCardOption result) {
				List<String> cityNames = new ArrayList<String>();
				for (Province city : result.getProvinces())
					cityNames.add(city.getProvinceName());
				List<String> bankNames = new ArrayList<String>();
				for (Province bank : result.getBanks())
					bankNames.add(bank.getProvinceName());
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
						ActWithdrawCashAddBankCard.this,
						R.layout.item_spinner_black, cityNames);
				cityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The tag set next must always pair with this adapter. The province listener reads
				// it to turn a position into a province.
				provinceSpinner.setAdapter(cityAdapter);
				provinceSpinner.setTag(result.getProvinces());
				ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(
						ActWithdrawCashAddBankCard.this,
						R.layout.item_spinner_black, bankNames);
				bankAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				bankSpinner.setAdapter(bankAdapter);
				bankSpinner.setTag(result.getBanks());
			}

			@Override
			public void onError(ApiException exception) {
				ToastHelper.showToast(ActWithdrawCashAddBankCard.this,
						exception.getCode());
			}
		};
	}

	private CityListHandler newCityListCallback() {
		return new CityListHandler() {

			@Override
			public void onResult(Container<Province> result) {
				List<String> cityNames = new ArrayList<String>();
				for (Province city : result)
					cityNames.add(city.getProvinceName());
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
						ActWithdrawCashAddBankCard.this,
						R.layout.item_spinner_black, cityNames);
				cityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				citySpinner.setAdapter(cityAdapter);
				// Stored so the city listener can map its position to the entity in this latest
				// list.
				citySpinner.setTag(result);
			}

			@Override
			public void onError(ApiException exception) {
				ToastHelper.showToast(ActWithdrawCashAddBankCard.this,
						exception.getCode());

			}
		};
	}

	private BankCardListHandler newBankCardCallback() {
		return new BankCardListHandler() {

			// onStart and onFinish bracket the add request with the progress dialog.
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();

			}

			@Override
			public void onResult(Container<BankCard> bankcard) {
				// A null or empty list is not treated as an error. No toast is shown, the dialog
				// is dismissed by onFinish, and the screen stays open.
				if(bankcard!=null&&bankcard.size()>0){
					Toast.makeText(ActWithdrawCashAddBankCard.this, "添加成功", Toast.LENGTH_SHORT).show();
					ArrayList<BankCard> bankcards=new ArrayList<BankCard>();
					bankcards.addAll(bankcard);
					// The cards are copied into an ArrayList and returned under the key bankcards,
					// so the caller receives the updated list with RESULT_OK.
					setResult(RESULT_OK, new Intent().putExtra("bankcards", bankcards));
					finish();
				}
			}

			@Override
			public void onError(ApiException exception) {
				ToastHelper.showToast(ActWithdrawCashAddBankCard.this,
						exception.getCode());

			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Closes with RESULT_OK but no bankcards extra, so a caller can tell this apart from a
		// successful add only by the missing extra.
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the dialog once and reuses it on later requests. It is cancelable, so the user can
	 * hide it while the request still runs.
	 */
	protected ProgressDialog showProgressDialog() {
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
		// An IllegalArgumentException from dismiss is ignored; Android throws it when the dialog's
		// window is no longer attached.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. On a first add it does nothing, otherwise it closes with
		// RESULT_OK like the home button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!isFirstAdd){
				setResult(RESULT_OK);
				finish();
			}
			return true;
		}else
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking needs onResume and onPause called in pairs, one in each
		// lifecycle method.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
