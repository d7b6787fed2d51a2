/*
 * Drives a sign-up screen where spinners pick the country, contact mode, role and invite type, and
 * each pick shows or hides the matching input groups. Text watchers recolor the submit button as
 * the fields fill. For the CN country code the user requests a security code, which starts a
 * sixty-second countdown on the send button, and then submits mobile, hashed password and code
 * straight to apiService.register. For US and AU the email or mobile and hashed password are sent
 * only after the user confirms them in a dialog. A successful registration stores the returned
 * user, token, superior id and role, refreshes the application's user and database, opens the main
 * tab screen and finishes. The field countryCode, set by the country spinner, ties the spinner to
 * both click handlers.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.response.ItemResponseHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.entity.LoginInfo;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.Md5Util;
import com.umeng.analytics.MobclickAgent;

public class ActRegister extends BaseActivity {
	/**
	 * Created on first use by showProgressDialog and reused for later requests;
	 * dismissProgressDialog hides it.
	 */
	private ProgressDialog progressDialog;

	private EditText inviteCodeEdit;

	private EditText phoneOrEmailEdit;

	private EditText captchaEdit;

	private EditText passwordEdit;

	private EditText referenceMobileEdit;

	private EditText inviteMobileEdit;

	private Button sendCaptchaButton;

	private Button submitButton;

	/**
	 * Sixty-second countdown that ticks once a second. It starts only after a security code
	 * request succeeds and is cancelled in onDestroy.
	 */
	private CaptchaTimer captchaTimer = new CaptchaTimer(60000, 1000);

	/**
	 * Contact fields for the overseas layout. The mode spinner keeps only one of the email field
	 * and the mobile group visible.
	 */
	private EditText mobileEdit, emailEdit;

	/**
	 * Holds the resource string of the chosen country. The submit handler compares it with
	 * item_code_cn, item_code_us and item_code_au, and mobile numbers are sent as this code, a
	 * space, then the number.
	 */
	private String countryCode;

	private LinearLayout countryLayout, customerLayout, agentLayout;

	/**
	 * Written by both the customer country spinner and country_spinner1 with the code of the
	 * picked entry, so whichever spinner changed last decides its value.
	 */
	private String customerCountryCode;

	private TextView typeTitleView;

	private TextView countryCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		// Reports a page-view event before the views are wired up.
		trackEvent("register_page", new FriendRequestHandler());
		initViews();
	}

	private void initViews() {
		typeTitleView = (TextView) findViewById(R.id.type_title);
		phoneOrEmailEdit = (EditText) findViewById(R.id.phone_or_email);
		captchaEdit = (EditText) findViewById(R.id.captcha);
		passwordEdit = (EditText) findViewById(R.id.pwd);
		referenceMobileEdit = (EditText) findViewById(R.id.reference_mobile);
		inviteMobileEdit = (EditText) findViewById(R.id.invite_mobile);
		inviteCodeEdit = (EditText) findViewById(R.id.invite_code);
		countryLayout = (LinearLayout) findViewById(R.id.ll_country);
		customerLayout = (LinearLayout) findViewById(R.id.ll_register_customer);
		agentLayout = (LinearLayout) findViewById(R.id.ll_register_agent);
		mobileEdit = (EditText) findViewById(R.id.moblie_et);
		emailEdit = (EditText) findViewById(R.id.email_et);
		countryCodeView = (TextView) findViewById(R.id.tv_mode_country_code);

		sendCaptchaButton = (Button) findViewById(R.id.send_captcha);
		submitButton = (Button) findViewById(R.id.submit);

		// These watchers only change the submit button's background. The click handler runs its
		// own checks, so a grey button can still be pressed.
		phoneOrEmailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Green needs all three of phone or email, captcha and password to be non-empty;
				// clearing any one of them turns the button grey again.
				if (s.length() > 0 && captchaEdit.getText().length() > 0
						&& passwordEdit.getText().length() > 0) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		captchaEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && phoneOrEmailEdit.getText().length() > 0
						&& passwordEdit.getText().length() > 0) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The password watcher has to serve both layouts, so it has a second branch for the
		// overseas fields, which have no captcha.
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && phoneOrEmailEdit.getText().length() > 0
						&& captchaEdit.getText().length() > 0) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else if ((s.length() > 0 && emailEdit.getText().length() > 0)
						|| ((s.length() > 0 && mobileEdit.getText().length() > 0))) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The email and mobile watchers check only the password, matching the overseas form that
		// has no captcha.
		emailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && passwordEdit.getText().length() > 0) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && passwordEdit.getText().length() > 0) {
					submitButton
							.setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The main country spinner sets countryCode and swaps between the CN phone-and-captcha
		// layout and the overseas layout. A Spinner reports its initial selection once laid out,
		// so position 0 normally sets countryCode before any click.
		Spinner spinner = (Spinner) findViewById(R.id.country_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.item_country, R.layout.item_spinner_country);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// CN: the single field takes phone digits capped at 11 characters, the captcha and
				// mobile/email groups are shown, and the overseas group is hidden.
				case 0: // CN
					countryCode = getResources().getString(
							R.string.item_code_cn);
					typeTitleView.setText(getResources().getString(
							R.string.item_code_cn));
					phoneOrEmailEdit.setHint(R.string.no_registered_mobile);
					phoneOrEmailEdit.setInputType(InputType.TYPE_CLASS_PHONE);
					phoneOrEmailEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									11) });
					findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.mobile_email_layout).setVisibility(
							View.VISIBLE);
					findViewById(R.id.ll_register_overseas).setVisibility(
							View.GONE);
					// Clearing the fields fires their watchers, which puts the submit button back
					// to grey.
					phoneOrEmailEdit.setText("");
					captchaEdit.setText("");
					passwordEdit.setText("");
					break;
				// US and AU share this setup: the field takes an email of up to 30 characters, the
				// captcha and mobile groups are hidden, and the overseas group shows the country
				// code.
				case 1: // US
					countryCode = getResources().getString(
							R.string.item_code_us);
					typeTitleView
							.setText(getResources().getString(R.string.email));
					phoneOrEmailEdit.setHint(R.string.input_email);
					phoneOrEmailEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					phoneOrEmailEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									30) });
					findViewById(R.id.captcha_layout).setVisibility(View.GONE);
					findViewById(R.id.mobile_email_layout).setVisibility(
							View.GONE);
					findViewById(R.id.ll_register_overseas).setVisibility(
							View.VISIBLE);
					countryCodeView.setText(R.string.item_code_us);
					// Resets the overseas inputs so values typed for another country are not
					// submitted under the new code.
					passwordEdit.setText("");
					mobileEdit.setText("");
					emailEdit.setText("");
					break;
				case 2: // AU
					countryCode = getResources().getString(
							R.string.item_code_au);
					typeTitleView
							.setText(getResources().getString(R.string.email));
					phoneOrEmailEdit.setHint(R.string.input_email);
					phoneOrEmailEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					phoneOrEmailEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									30) });
					findViewById(R.id.captcha_layout).setVisibility(View.GONE);
					findViewById(R.id.mobile_email_layout).setVisibility(
							View.GONE);
					findViewById(R.id.ll_register_overseas).setVisibility(
							View.VISIBLE);
					countryCodeView.setText(R.string.item_code_au);
					passwordEdit.setText("");
					mobileEdit.setText("");
					emailEdit.setText("");
					break;
				// Positions past AU fall back to the CN layout, but unlike case 0 they leave the
				// typed text in place.
				default:
					countryCode = getResources().getString(
							R.string.item_code_cn);
					typeTitleView.setText(getResources().getString(
							R.string.item_code_cn));
					phoneOrEmailEdit.setHint(R.string.no_registered_mobile);
					phoneOrEmailEdit.setInputType(InputType.TYPE_CLASS_PHONE);
					phoneOrEmailEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									11) });
					findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.mobile_email_layout).setVisibility(
							View.VISIBLE);
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Its selected position is read again at submit time: 0 means register by email and 1
		// means register by mobile.
		final Spinner countryModModel = (Spinner) findViewById(R.id.mode_spinner);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.item_mode, R.layout.item_spinner_type);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryModModel.setAdapter(adapter1);
		countryModModel.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // email
					// ll_mode is the mobile input group. Email mode hides it and clears the mobile
					// number, so only one contact value can be sent.
					findViewById(R.id.ll_mode).setVisibility(View.GONE);
					emailEdit.setVisibility(View.VISIBLE);
					mobileEdit.setText("");
					break;
				case 1: // mobile
					// Mobile mode shows the mobile group, hides the email field and clears it.
					findViewById(R.id.ll_mode).setVisibility(View.VISIBLE);
					emailEdit.setVisibility(View.GONE);
					emailEdit.setText("");
					break;
				default:
					findViewById(R.id.ll_mode).setVisibility(View.GONE);
					emailEdit.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Role spinner. Position 0 shows the customer layout, and positions 1 and 2 both show the
		// agent layout.
		Spinner typeSpinner = (Spinner) findViewById(R.id.role_spinner);

		ArrayAdapter<CharSequence> roleAdapter = ArrayAdapter
				.createFromResource(this, R.array.item_role,
						R.layout.item_spinner_dark);
		roleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(roleAdapter);
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					customerLayout.setVisibility(View.VISIBLE);
					agentLayout.setVisibility(View.GONE);
					break;

				case 1:
					customerLayout.setVisibility(View.GONE);
					agentLayout.setVisibility(View.VISIBLE);
					break;

				case 2:
					customerLayout.setVisibility(View.GONE);
					agentLayout.setVisibility(View.VISIBLE);
					break;

				default:
					customerLayout.setVisibility(View.VISIBLE);
					agentLayout.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner country = (Spinner) findViewById(R.id.customer_country_spinner);

		ArrayAdapter<CharSequence> country_adapter = ArrayAdapter
				.createFromResource(this, R.array.item_country,
						R.layout.item_spinner_country);
		country_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(country_adapter);
		country.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Overwrites the text of the selected item view with the country code, so the
				// closed spinner shows the code rather than the list entry.
				TextView text = (TextView) view
						.findViewById(android.R.id.text1);
				switch (position) {
				case 0:
					text.setText(R.string.item_code_cn);
					customerCountryCode = getResources().getString(
							R.string.item_code_cn);
					break;
				case 1:
					text.setText(R.string.item_code_us);
					customerCountryCode = getResources().getString(
							R.string.item_code_us);
					break;
				// Every position from 2 upward is treated as AU.
				default:
					text.setText(R.string.item_code_au);
					customerCountryCode = getResources().getString(
							R.string.item_code_au);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Behaves the same as the customer country spinner and writes the same field.
		Spinner country1 = (Spinner) findViewById(R.id.country_spinner1);
		ArrayAdapter<CharSequence> country_adapter1 = ArrayAdapter
				.createFromResource(this, R.array.item_country,
						R.layout.item_spinner_country);
		country_adapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country1.setAdapter(country_adapter1);
		country1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text = (TextView) view
						.findViewById(android.R.id.text1);
				switch (position) {
				case 0:
					text.setText(R.string.item_code_cn);
					customerCountryCode = getResources().getString(
							R.string.item_code_cn);
					break;
				case 1:
					text.setText(R.string.item_code_us);
					customerCountryCode = getResources().getString(
							R.string.item_code_us);
					break;
				default:
					text.setText(R.string.item_code_au);
					customerCountryCode = getResources().getString(
							R.string.item_code_au);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Invite type spinner. Position 0 shows the country group and hides and clears the invite
		// code. Position 1 does the reverse and clears the invite mobile.
		Spinner inviteTypeSpinner = (Spinner) findViewById(R.id.type_spinner);

		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter
				.createFromResource(this, R.array.item_type,
						R.layout.item_spinner_type);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inviteTypeSpinner.setAdapter(typeAdapter);
		inviteTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					countryLayout.setVisibility(View.VISIBLE);
					inviteCodeEdit.setVisibility(View.GONE);
					inviteCodeEdit.setText("");
					break;

				case 1:
					countryLayout.setVisibility(View.GONE);
					inviteCodeEdit.setVisibility(View.VISIBLE);
					inviteMobileEdit.setText("");
					break;

				default:
					countryLayout.setVisibility(View.VISIBLE);
					inviteCodeEdit.setVisibility(View.GONE);
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Requests a registration security code for the number typed in the CN field, sent as
		// countryCode, a space, then the number. An empty field only shows an error.
		sendCaptchaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(phoneOrEmailEdit.getText())) {
					RequestParams params = new RequestParams();
					params.put("mobile", countryCode+" "
							+ phoneOrEmailEdit.getText().toString());
					params.put("usage", "REGISTER");
					// The countdown starts in the success callback, so a failed request leaves the
					// send button usable at once.
					apiService.requestSecurityCode(params, createCaptchaCallback());

				} else {
					phoneOrEmailEdit.setError(getResources().getString(
							R.string.uname_error));

				}
			}
		});
		// Opens the terms page in whatever app handles a view intent for the URL.
		findViewById(R.id.mx_service).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://www.agency.example/terms"));
						startActivity(i);
					}
				});
		// Branches on countryCode. A code that matches none of the three resources does nothing.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The CN checks run in order: phone non-empty, password non-empty, password at
				// least 6 characters, then captcha. Only the first failing check sets an error.
				if (countryCode.equals(getResources().getString(
						R.string.item_code_cn))) { // CN
					if (!TextUtils.isEmpty(phoneOrEmailEdit.getText())) { // phone
						if (!TextUtils.isEmpty(passwordEdit.getText())) {
							// Counts characters, not strength. "12345" gets pwd_short_error and
							// "123456" passes.
							if (passwordEdit.getText().length() >= 6) {
								RequestParams params = buildTokenParams();
								// Only the MD5 of the password is sent, and the same hash is
								// stored locally after success.
								params.add("password", Md5Util.md5(passwordEdit
										.getText().toString()));
								params.add("channel", "STORE");
								params.add("mobile", countryCode+" "
										+ phoneOrEmailEdit.getText().toString());
								// The captcha is checked only after the params are built; if it is
								// missing, the params are dropped and nothing is sent.
								if (!TextUtils.isEmpty(captchaEdit.getText())) {
									params.add("security_code", captchaEdit
											.getText().toString());
									// CN goes straight to register with no confirmation dialog.
									apiService.register(params,
											createRegisterCallback());
								} else {
									captchaEdit.setError(getResources()
											.getString(R.string.code_error));
								}
							} else {
								passwordEdit.setError(getResources().getString(
										R.string.pwd_short_error));
							}

						} else {
							passwordEdit.setError(getResources().getString(
									R.string.pwd_error));
						}

					} else {
						phoneOrEmailEdit.setError(getResources().getString(
								R.string.phone_error));
					}
				} else if (countryCode.equals(getResources().getString(
						R.string.item_code_us))) { // US
					// Overseas: the password checks come first, then the contact value chosen by
					// the mode spinner.
					if (!TextUtils.isEmpty(passwordEdit.getText())) {
						if (passwordEdit.getText().length() >= 6) {
							RequestParams params = buildTokenParams();
							params.add("password", Md5Util.md5(passwordEdit
									.getText().toString()));
							// Only positions 0 and 1 are handled. Any other mode position passes
							// the checks and then sends nothing.
							if (countryModModel.getSelectedItemPosition() == 0) {

								if (!TextUtils.isEmpty(emailEdit.getText())) {
									params.add("email", emailEdit.getText()
											.toString());
									// Registration waits for the user to confirm the address in
									// the dialog.
									showConfirmDialog(params, emailEdit
											.getText().toString());
								} else {
									emailEdit.setError(getResources()
											.getString(R.string.email_error));

								}

							} else if (countryModModel.getSelectedItemPosition() == 1) {
								if (!TextUtils.isEmpty(mobileEdit.getText())) {
									params.add("mobile", countryCode+" "
											+ mobileEdit.getText().toString());
									// The dialog shows exactly the string placed in the mobile
									// param, code and number joined by a space.
									showConfirmDialog(params, countryCode+" "
											+ mobileEdit.getText().toString());
								} else {
									mobileEdit.setError(getResources()
											.getString(R.string.phone_error));
								}

							}
						} else {
							passwordEdit.setError(getResources().getString(
									R.string.pwd_short_error));
						}
					} else {
						passwordEdit.setError(getResources().getString(
								R.string.pwd_error));
					}
				} else if (countryCode.equals(getResources().getString(
						R.string.item_code_au))) { // AU
					if (!TextUtils.isEmpty(passwordEdit.getText())) {
						if (passwordEdit.getText().length() >= 6) {
							RequestParams params = buildTokenParams();
							params.add("channel", "STORE");
							params.add("password", Md5Util.md5(passwordEdit
									.getText().toString()));
							if (countryModModel.getSelectedItemPosition() == 0) {

								if (!TextUtils.isEmpty(emailEdit.getText())) {
									params.add("email", emailEdit.getText()
											.toString());
									showConfirmDialog(params, emailEdit
											.getText().toString());
								} else {
									emailEdit.setError(getResources()
											.getString(R.string.email_error));

								}

							} else if (countryModModel.getSelectedItemPosition() == 1) {
								if (!TextUtils.isEmpty(mobileEdit.getText())) {
									params.add("mobile", countryCode+" "
											+ mobileEdit.getText().toString());
									showConfirmDialog(params, countryCode+" "
											+ mobileEdit.getText().toString());
								} else {
									mobileEdit.setError(getResources()
											.getString(R.string.phone_error));
								}

							}

						} else {
							passwordEdit.setError(getResources().getString(
									R.string.pwd_short_error));
						}
					} else {
						passwordEdit.setError(getResources().getString(
								R.string.pwd_error));
					}
				}

			}
		});
	}

	/**
	 * Shows a dialog that cannot be cancelled, with a fixed title and a message that ends with the
	 * given email or mobile. Back only dismisses it, and the prepared params are not sent. OK
	 * dismisses it and then calls register with the captured params.
	 */
	private void showConfirmDialog(final RequestParams params,
			String emailOrMobile) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle("请确认所填有效")
				.setMessage("密码找回与账户提现等操作，我们都将发送验证码到以下手机号(邮箱)：\n\t\t\t\t"
						+ emailOrMobile)
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.back),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								apiService.register(params, createRegisterCallback());
							}
						}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes this screen. Every item is still passed to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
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

	/**
	 * Callback for the security code request. On success it shows a toast with the result's code,
	 * logs an event and starts the countdown. On error it shows a toast with the exception's code.
	 */
	private FriendRequestHandler createCaptchaCallback() {
		return new FriendRequestHandler() {
			@Override
			public void onResult(CodeMessage result) {
				ToastHelper.showToast(getApplicationContext(),
						result.getCode());
				trackEvent("security_code", new FriendRequestHandler());
				captchaTimer.start();
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}
		};
	}

	/**
	 * Callback shared by the direct CN register and the confirm dialog. onStart shows the progress
	 * dialog, and onFinish dismisses it whatever the outcome.
	 */
	private ItemResponseHandler createRegisterCallback() {
		return new ItemResponseHandler() {
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void handleItem(LoginInfo result) {
				try {
					// Waits one second before storing the result; an interruption is printed and
					// otherwise ignored.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stored password is rehashed from the field's current text, which matches
				// what was sent as long as the field has not been edited since.
				result.getUserInfo().setPassword(
						Md5Util.md5(passwordEdit.getText().toString()));
				// Saves the user, token, superior id and role to preferences before the
				// application reloads the user id and reopens its database in that order.
				UserPrefs.saveUser(prefs, result.getUserInfo());
				UserPrefs.setToken(prefs, result.getToken());
				UserPrefs.setSuperiorId(prefs, result.getSuperiorId());
				UserPrefs.setRole(prefs, result.getRole());
				((MXApplication) getApplication()).loadUserId();
				((MXApplication) getApplication()).reopenDatabase();
				// Opens the main tab screen and then finishes this one with RESULT_OK for any
				// caller waiting on a result.
				Intent i = new Intent(ActRegister.this, MainTabActivity.class);
				startActivity(i);

				trackEvent("user_new", new FriendRequestHandler());
				Toast.makeText(ActRegister.this,
						getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();

			}

			@Override
			public void handleError(ApiException e) {
				// The error's code is shown as a toast, and the form stays filled for another try.
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
				// Hides the keyboard from the view that has focus when the request ends.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// This broadcast goes out from onFinish, so it follows both success and error.
				Intent intent = new Intent("com.talsarix.meixin.agent.maintab");
				sendBroadcast(intent);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer change the button after the screen is gone.
		captchaTimer.cancel();
	}

	/**
	 * Builds the dialog once as an indeterminate, cancelable spinner with the waiting message,
	 * then shows it on each call.
	 */
	protected ProgressDialog showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Any IllegalArgumentException from dismiss is swallowed.
	 */
	protected void dismissProgressDialog() {
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the analytics session in step with the activity lifecycle; onPause holds the
		// matching call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Countdown that drives the send-captcha button. While it runs the button is disabled, grey
	 * and shows the seconds left; when it ends the button is green, enabled and shows its normal
	 * label again.
	 */
	class CaptchaTimer extends CountDownTimer {

		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCaptchaButton.setText(R.string.send_captcha);
			sendCaptchaButton
					.setBackgroundResource(R.drawable.green_button);
			sendCaptchaButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down, plus a fixed suffix. For example, 42,500 ms left
			// shows 42, and the last tick before onFinish can show 0.
			sendCaptchaButton.setText((millisUntilFinished / 1000) + " 秒");
			sendCaptchaButton
					.setBackgroundResource(R.drawable.unclick_button_default);
			// Disabling on every tick keeps the button locked even if other code enabled it during
			// the countdown.
			sendCaptchaButton.setEnabled(false);
		}

	}
}
