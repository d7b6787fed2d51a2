/*
 * Adds an overseas bank account through a form: two pairs of country and state spinners are filled
 * from the area service, and submit checks three required fields before posting every field with
 * postAbroadCard. Each spinner keeps the area list it shows as its tag, so a selected position
 * maps back to an area id, and selectedArea uses that to send the state or, failing that, the
 * country. A successful post closes the screen with RESULT_OK, and so does leaving by the up
 * button or, unless isFirstAdd is set, by back.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.AbroadCard;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Province;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.AbroadCardHandler;
import com.talsarix.meixin.agent.response.RegionListHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加海外（SWIFT）银行账户。开户行与持卡人地区各选国家、州（getAreaChildren）；添加成功后
 * RESULT_OK 返回。首次添加（extra "isfirstadd"）时不能返回，与添加人民币银行卡相同。
 */
public class ActWithdrawCashAddAbroadCard extends BaseActivity {

	/**
	 * Set once from the "isfirstadd" extra; when true the up button is hidden and back is
	 * swallowed, so the screen closes only after an account is added.
	 */
	private boolean isFirstAdd;
	private Spinner bankCountrySpinner, bankStateSpinner, holderCountrySpinner, holderStateSpinner;
	/**
	 * Created on the first request and reused by later submits, so repeated submissions share one
	 * dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw_cash_add_abroad_card);
		isFirstAdd = getIntent().getBooleanExtra("isfirstadd", false);
		if (isFirstAdd) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		bankCountrySpinner = (Spinner) findViewById(R.id.bank_country_sp);
		bankStateSpinner = (Spinner) findViewById(R.id.bank_state_sp);
		holderCountrySpinner = (Spinner) findViewById(R.id.holder_country_sp);
		holderStateSpinner = (Spinner) findViewById(R.id.holder_state_sp);
		// Each pair starts its own top-level area request; the bank and holder pairs load
		// independently and their replies can arrive in any order.
		bindAreas(bankCountrySpinner, bankStateSpinner);
		bindAreas(holderCountrySpinner, holderStateSpinner);

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText swift = (EditText) findViewById(R.id.swift_et);
				EditText username = (EditText) findViewById(R.id.username_et);
				EditText usernumber = (EditText) findViewById(R.id.usernumber_et);
				// Only these three fields are required, checked in this order so only the first
				// empty one gets an error; the other fields are posted as typed, even when empty.
				if (swift.length() == 0) {
					swift.setError("请输入SWIFT代码");
				} else if (username.length() == 0) {
					username.setError("请输入账户名");
				} else if (usernumber.length() == 0) {
					usernumber.setError(getString(R.string.account_number_error));
				} else {
					RequestParams params = buildTokenParams();
					params.put("swift", swift.getText().toString());
					params.put("username", username.getText().toString());
					params.put("usernumber", usernumber.getText().toString());
					params.put("bankname", text(R.id.bank_name_et));
					// Each area goes out as one id: the state's if the chosen country has states,
					// else the country's, and 0 when nothing is loaded yet.
					params.put("bankarea", selectedArea(bankCountrySpinner, bankStateSpinner));
					params.put("bankcity", text(R.id.bank_city_et));
					params.put("bankaddress", text(R.id.bank_address_et));
					params.put("holderarea", selectedArea(holderCountrySpinner, holderStateSpinner));
					params.put("holdercity", text(R.id.holder_city_et));
					params.put("holderaddress", text(R.id.holder_address_et));
					params.put("holderzipcode", text(R.id.holder_zipcode_et));
					params.put("url", text(R.id.url_et));
					apiService.postAbroadCard(params, createAddCallback());
				}
			}
		});
	}

	private String text(int editId) {
		return ((EditText) findViewById(editId)).getText().toString();
	}

	/** The state picked, or the country when it has no states. */
	@SuppressWarnings("unchecked")
	private int selectedArea(Spinner country, Spinner state) {
		// A state spinner with no adapter yet, or whose country returned no children, counts as
		// empty. Example: the country list has loaded but the state request has not returned, so
		// the state adapter is null and the country's id is used.
		Spinner picked = state.getAdapter() != null && state.getAdapter().getCount() > 0 ? state : country;
		Container<Province> areas = (Container<Province>) picked.getTag();
		// A null tag (list not loaded) or position -1 (nothing selected) gives 0.
		return areas == null || picked.getSelectedItemPosition() < 0 ? 0
				: areas.get(picked.getSelectedItemPosition()).getProvinceId();
	}

	/** Fills the country spinner from the top areas; each country picked fills the state spinner with its children. */
	private void bindAreas(final Spinner country, final Spinner state) {
		// Parent id 0 asks for the top-level areas, which become the country list.
		apiService.getAreaChildren(buildTokenParams(), 0, createAreaCallback(country));
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag was set by createAreaCallback along with the adapter, so position
				// indexes the same list the spinner shows.
				Container<Province> countries = (Container<Province>) country.getTag();
				// Picking another country replaces the state spinner's list and tag once this
				// reply arrives.
				apiService.getAreaChildren(buildTokenParams(), countries.get(position).getProvinceId(),
						createAreaCallback(state));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private RegionListHandler createAreaCallback(final Spinner spinner) {
		return new RegionListHandler() {
			@Override
			public void onResult(Container<Province> areas) {
				List<String> names = new ArrayList<String>();
				for (Province area : areas) {
					names.add(area.getProvinceName());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActWithdrawCashAddAbroadCard.this,
						R.layout.item_spinner_black, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The tag is set before setAdapter so that a selection event caused by the new
				// adapter reads the matching list.
				spinner.setTag(areas);
				spinner.setAdapter(adapter);
			}

			@Override
			public void onError(ApiException e) {
				// A failed load leaves the spinner as it was, with its previous list or none.
				ToastHelper.showToast(ActWithdrawCashAddAbroadCard.this, e.getCode());
			}
		};
	}

	private AbroadCardHandler createAddCallback() {
		return new AbroadCardHandler() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ActWithdrawCashAddAbroadCard.this);
					progressDialog.setMessage(getString(R.string.waiting));
				}
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

			@Override
			public void onResult(AbroadCard card) {
				Toast.makeText(ActWithdrawCashAddAbroadCard.this, "添加成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the caller to refresh; the up button and back also return this
				// code, even when no card was added.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(ActWithdrawCashAddAbroadCard.this, e.getCode());
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFirstAdd) {
				setResult(RESULT_OK);
				finish();
			}
			// Back is consumed in both cases, so the default back handling never runs; on a first
			// add the key does nothing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
