/*
 * Drives a password-reset screen: the user picks a country and, for the overseas codes, whether to
 * use email or mobile, requests a security code, then submits that code with a new password. The
 * country spinner sets the shared countryCode field and changes which inputs are visible. Both
 * click handlers branch on that field and on the mode spinner's position to decide which inputs to
 * check and which request parameters to send. Requests go through apiService with
 * FriendRequestHandler callbacks that show and dismiss one reused progress dialog. A successful
 * send starts a 60-second countdown on the send button, and a successful reset closes the
 * activity.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码
 */
public class ActFindPwd extends BaseActivity{
	
	private EditText accountInput,captchaInput,newPwdInput,mobileInput,emailInput;
	private TextView countryCodeText;
	
    /**
     * Counts down 60 000 ms in 1 000 ms steps. It is started only after the server confirms a code
     * was sent, and it is cancelled in onDestroy so its callbacks stop touching views once the
     * activity is gone.
     */
    private CaptchaTimer captchaTimer = new CaptchaTimer(1000 * 60, 1000);
    
	/**
	 * showProgress creates this lazily and reuses it for every request. dismissProgress relies on
	 * it having been created first.
	 */
	private ProgressDialog progressDialog;

	//国家代码
	private String countryCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_pwd);
		initViews();

		
	}
	
	/**
	 * Wires every input watcher, both spinners and both buttons. It must run after setContentView,
	 * because each findViewById here resolves against act_find_pwd.
	 */
	private void initViews() {
		accountInput = (EditText) findViewById(R.id.phone_or_email);
		captchaInput = (EditText) findViewById(R.id.captcha);
		newPwdInput = (EditText) findViewById(R.id.new_pwd);
		mobileInput = (EditText) findViewById(R.id.moblie_et);
		emailInput = (EditText) findViewById(R.id.email_et);
		
		countryCodeText = (TextView) findViewById(R.id.tv_mode_country_code);
		
		// Each watcher only switches the submit button between the green drawable and the
		// unclickable-looking one. None of them disables the button, so the submit handler still
		// does its own validation. This one turns the button green when the account, code and new
		// password fields are all non-empty.
		accountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && captchaInput.getText().length() > 0 && newPwdInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		captchaInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && accountInput.getText().length() > 0 && newPwdInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The password watcher accepts any of three contact fields (account, email or mobile),
		// each paired with a non-empty code. Example: with email "a@b" and code "1234" filled and
		// account empty, typing one password character reaches the second branch and turns the
		// button green.
		newPwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && accountInput.getText().length() > 0 && captchaInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				}else if(s.length() > 0 && emailInput.getText().length() >0 &&  captchaInput.getText().length() > 0){
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				}else if (s.length() > 0 && mobileInput.getText().length() > 0 && captchaInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				}else{
					findViewById(R.id.submit).setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The email and mobile watchers check only their own field and the new password, not the
		// code, so they can turn the button green while the code is still empty.
		emailInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && newPwdInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mobileInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0 && newPwdInput.getText().length() > 0) {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.btn_corner_green_selector);
				} else {
					findViewById(R.id.submit).setBackgroundResource(R.drawable.unclick_corner_button_default);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The chosen country sets countryCode, and both click handlers compare countryCode against
		// the same three string resources to pick a branch.
		Spinner spinner = (Spinner) findViewById(R.id.country_spinner);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, 
				R.array.item_country, 
				R.layout.item_spinner_country);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(
	        new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 makes the account field an 11-digit phone entry. Positions 1 and
					// 2 make it a 30-character email entry and show the overseas layout with the
					// chosen code. Fields are cleared on each switch, so a value typed for one
					// country isn't sent under another.
					switch (position) {
						case 0:
								// countryCode holds the resource string itself, so the equals
								// checks in the click handlers must use these same resources.
								countryCode = getResources().getString(R.string.item_code_cn);
								accountInput.setHint(R.string.no_registered_mobile);
								accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
								accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
								findViewById(R.id.mobile_email_layout).setVisibility(View.VISIBLE);
								findViewById(R.id.ll_register_overseas).setVisibility(View.GONE);
								accountInput.setText("");
								captchaInput.setText("");
								newPwdInput.setText("");
							break;
						case 1:
								countryCode = getResources().getString(R.string.item_code_us);
								accountInput.setHint(R.string.input_email);
								accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
								findViewById(R.id.mobile_email_layout).setVisibility(View.GONE);
								findViewById(R.id.ll_register_overseas).setVisibility(View.VISIBLE);
								countryCodeText.setText(R.string.item_code_us);
								captchaInput.setText("");
								newPwdInput.setText("");
								mobileInput.setText("");
								emailInput.setText("");
							break;
						case 2:
								countryCode = getResources().getString(R.string.item_code_au);
								accountInput.setHint(R.string.input_email);
								accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
								findViewById(R.id.mobile_email_layout).setVisibility(View.GONE);
								findViewById(R.id.ll_register_overseas).setVisibility(View.VISIBLE);
								countryCodeText.setText(R.string.item_code_au);
								captchaInput.setText("");
								newPwdInput.setText("");
								mobileInput.setText("");
								emailInput.setText("");
							break;
						// Any position past 2 copies the phone settings of position 0. It also
						// forces captcha_layout visible, and it leaves the field contents and
						// ll_register_overseas unchanged.
						default : 
								countryCode = getResources().getString(R.string.item_code_cn);
								accountInput.setHint(R.string.no_registered_mobile);
								accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
								accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
								findViewById(R.id.captcha_layout).setVisibility(View.VISIBLE);
								findViewById(R.id.mobile_email_layout).setVisibility(View.VISIBLE);
							break;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
	        }
		);
		
		
		// Declared final so the click handlers below can read its current position when choosing
		// between email and mobile.
		final Spinner spinner_mode = (Spinner) findViewById(R.id.mode_spinner);
		ArrayAdapter<CharSequence> spinnerAdapter_mode = ArrayAdapter.createFromResource(this, 
				R.array.item_mode, 
				R.layout.item_spinner_type);
		
		spinnerAdapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_mode.setAdapter(spinnerAdapter_mode);
		spinner_mode.setOnItemSelectedListener(
	        new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Mode 0 shows the email field and clears the mobile one. Mode 1 shows ll_mode
					// and hides and clears the email one. Clearing matters because the password
					// watcher goes green when any contact field is filled, even a hidden one.
					switch (position) {
						case 0:
								findViewById(R.id.ll_mode).setVisibility(View.GONE);
								emailInput.setVisibility(View.VISIBLE);
								mobileInput.setText("");
							break;
						case 1:
								findViewById(R.id.ll_mode).setVisibility(View.VISIBLE);
								emailInput.setVisibility(View.GONE);
								emailInput.setText("");
							break;
						default : 
								findViewById(R.id.ll_mode).setVisibility(View.GONE);
								emailInput.setVisibility(View.VISIBLE);
							break;
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
	        }
		);

								
		
		// Builds a request with usage PASSWORD and one contact parameter, chosen by countryCode
		// and, for the overseas codes, by the mode spinner. Empty input sets an error on the
		// matching field and sends nothing.
		findViewById(R.id.send_captcha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(countryCode.equals(getResources().getString(R.string.item_code_cn))){
					if (!TextUtils.isEmpty(accountInput.getText())) {
						RequestParams params = new RequestParams();
						// The server receives the code and the number joined by one space. For
						// example, code C with number 13812345678 becomes "C 13812345678".
						params.put("mobile", countryCode + " " + accountInput.getText().toString());
						params.put("usage", "PASSWORD");
						apiService.requestSecurityCode(params,createSendCodeCallback());
					} else {
						accountInput.setError(getResources().getString(R.string.uname_error));
					}
				}else if(countryCode.equals(getResources().getString(R.string.item_code_us))){
					RequestParams params = new RequestParams();
					params.put("usage", "PASSWORD");
					if(spinner_mode.getSelectedItemPosition() == 0){
						if(!TextUtils.isEmpty(emailInput.getText())){
							params.add("email", emailInput.getText().toString());
							apiService.requestSecurityCode(params,createSendCodeCallback());
						}else{
							emailInput.setError(getResources().getString(R.string.email_error));
						}
					}else if(spinner_mode.getSelectedItemPosition() == 1){
						if(!TextUtils.isEmpty(mobileInput.getText())){
							params.add("mobile", countryCode + " " + mobileInput.getText().toString());
							apiService.requestSecurityCode(params,createSendCodeCallback());
						}else{
							mobileInput.setError(getResources().getString(R.string.phone_error));
						}
					}

				}else if(countryCode.equals(getResources().getString(R.string.item_code_au))){
					RequestParams params = new RequestParams();
					params.put("usage", "PASSWORD");
					if(spinner_mode.getSelectedItemPosition() == 0){
						if(!TextUtils.isEmpty(emailInput.getText())){
							params.add("email", emailInput.getText().toString());
							apiService.requestSecurityCode(params,createSendCodeCallback());
						}else{
							emailInput.setError(getResources().getString(R.string.email_error));
						}
					}else if(spinner_mode.getSelectedItemPosition() == 1){
						if(!TextUtils.isEmpty(mobileInput.getText())){
							params.add("mobile", countryCode + " " + mobileInput.getText().toString());
							apiService.requestSecurityCode(params,createSendCodeCallback());
						}else{
							mobileInput.setError(getResources().getString(R.string.phone_error));
						}
					}
				}
								
			}
		});
		// Checks fields in a fixed order and stops at the first empty one, marking it with an
		// error. resetPassword is called only when every check passes. The base fields come from
		// buildCommonParams.
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(countryCode.equals(getResources().getString(R.string.item_code_cn))){
						if (!TextUtils.isEmpty(accountInput.getText())) {
							if (!TextUtils.isEmpty(captchaInput.getText())) {
								if (!TextUtils.isEmpty(newPwdInput.getText())) {
									RequestParams params = buildCommonParams();
									params.add("mobile", countryCode + " " + accountInput.getText().toString());
									params.add("security_code", captchaInput.getText().toString());
									// The new password is sent only as the output of Md5Util.md5,
									// never as typed. The domestic branch applies no minimum
									// length.
									params.add("password", Md5Util.md5(newPwdInput.getText().toString()));
									apiService.resetPassword(params,createResetPwdCallback());
								} else {
									newPwdInput.setError(getResources().getString(R.string.pwd_error));
								}
							} else {
								captchaInput.setError(getResources().getString(R.string.code_error));
							}
						} else {
							accountInput.setError(getResources().getString(R.string.uname_error));
						}
				}else if(countryCode.equals(getResources().getString(R.string.item_code_us))){
					// The overseas branches check the password first. Empty input gives pwd_error,
					// and fewer than 6 characters gives pwd_short_error. Example: "abc12" (5
					// characters) fails the second check, while "abc123" passes.
					if (!TextUtils.isEmpty(newPwdInput.getText())) {
						if (newPwdInput.getText().length() >= 6) {
							RequestParams params = buildCommonParams();
							params.add("password", Md5Util.md5(newPwdInput.getText().toString()));
							if(spinner_mode.getSelectedItemPosition() == 0){
								if(!TextUtils.isEmpty(emailInput.getText())){
									params.add("email", emailInput.getText().toString());
									// The code is checked after the contact field. If the code is
									// empty, the early return abandons params that already hold
									// the password and email, and no request is sent.
									if (!TextUtils.isEmpty(captchaInput.getText())) {
										params.add("security_code", captchaInput.getText().toString());
									}else{
										captchaInput.setError(getResources().getString(R.string.code_error));
										return;
									}
									apiService.resetPassword(params,createResetPwdCallback());
								}else{
									emailInput.setError(getResources().getString(R.string.email_error));
								}
							}else if(spinner_mode.getSelectedItemPosition() == 1){
								if(!TextUtils.isEmpty(mobileInput.getText())){
									params.add("mobile", countryCode + " " + mobileInput.getText().toString());
									if (!TextUtils.isEmpty(captchaInput.getText())) {
										params.add("security_code", captchaInput.getText().toString());
									}else{
										captchaInput.setError(getResources().getString(R.string.code_error));
										return;
									}
									apiService.resetPassword(params,createResetPwdCallback());
								}else{
									mobileInput.setError(getResources().getString(R.string.phone_error));
								}
							}
						}else{
							newPwdInput.setError(getResources().getString(R.string.pwd_short_error));
						}
						
					}else {
						newPwdInput.setError(getResources().getString(R.string.pwd_error));
					}
				
				
				}else if(countryCode.equals(getResources().getString(R.string.item_code_au))){
					if (!TextUtils.isEmpty(newPwdInput.getText())) {
						if (newPwdInput.getText().length() >= 6) {
							RequestParams params = buildCommonParams();
							params.add("password", Md5Util.md5(newPwdInput.getText().toString()));
							if(spinner_mode.getSelectedItemPosition() == 0){
								if(!TextUtils.isEmpty(emailInput.getText())){
									params.add("email", emailInput.getText().toString());
									if (!TextUtils.isEmpty(captchaInput.getText())) {
										params.add("security_code", captchaInput.getText().toString());
									}else{
										captchaInput.setError(getResources().getString(R.string.code_error));
										return;
									}
									apiService.resetPassword(params,createResetPwdCallback());
								}else{
									emailInput.setError(getResources().getString(R.string.email_error));
								}
							}else if(spinner_mode.getSelectedItemPosition() == 1){
								if(!TextUtils.isEmpty(mobileInput.getText())){
									params.add("mobile", countryCode + " " + mobileInput.getText().toString());
									if (!TextUtils.isEmpty(captchaInput.getText())) {
										params.add("security_code", captchaInput.getText().toString());
									}else{
										captchaInput.setError(getResources().getString(R.string.code_error));
										return;
									}
									apiService.resetPassword(params,createResetPwdCallback());
								}else{
									mobileInput.setError(getResources().getString(R.string.phone_error));
								}
							}
						}else{
							newPwdInput.setError(getResources().getString(R.string.pwd_short_error));
						}
						
					}else {
						newPwdInput.setError(getResources().getString(R.string.pwd_error));
					}
				}
			}
		});
	}
	
	/**
	 * 发送验证码
	 */
	private FriendRequestHandler createSendCodeCallback() {
		// Each call returns a fresh handler. onStart and onFinish bracket the request with the
		// shared progress dialog.
		return new FriendRequestHandler() {
			
			@Override
			public void onStart() {
				showProgress(R.string.waiting);
			}
			
			@Override
			public void onResult(CodeMessage result) {
				Toast.makeText(ActFindPwd.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
				trackEvent("security_code", new FriendRequestHandler());
				// The countdown starts only on success, so a failed send leaves the button enabled
				// for another try.
				captchaTimer.start();
			}
			
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}

			@Override
			public void onFinish() {
				dismissProgress();
			}
		};
	}
	
	/**
	 * 重置密码
	 */
	private FriendRequestHandler createResetPwdCallback() {
		// Same progress bracketing as the send-code handler. The difference is that success ends
		// the screen.
		return new FriendRequestHandler() {
			
			@Override
			public void onStart() {
				showProgress(R.string.waiting);
			}
			
			@Override
			public void onResult(CodeMessage result) {
				Toast.makeText(ActFindPwd.this, "密码重置成功，请登录", Toast.LENGTH_SHORT).show();
				// Finishing on success pops this screen off the back stack, and the toast asks the
				// user to log in.
				finish();
			}
			
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}

			@Override
			public void onFinish() {
				// Runs after both success and error. It dismisses the dialog and then hides the
				// soft keyboard from whichever view currently has focus.
				dismissProgress();
				//隐藏键盘
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						  ActFindPwd.this.getCurrentFocus().getWindowToken(),
						  InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
	}
	
    /**
     * The toolbar home arrow closes the screen. Every item, including home, is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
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
     * The message is set only when the dialog is first built, so later calls with a different
     * resId keep the old message. The dialog is cancelable, so the user can close it while a
     * request runs.
     */
    protected ProgressDialog showProgress(int resId) {
    	if (progressDialog == null) {
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(resId));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(true);
		}
    	progressDialog.show();
        return progressDialog;
    }

    /**
     * An IllegalArgumentException is swallowed here. Dismiss can throw it when the dialog's window
     * is no longer attached, for example if the activity was torn down while a request was
     * finishing.
     */
    protected void dismissProgress() {
	    try {
	    	progressDialog.dismiss();
        } catch (IllegalArgumentException e) {}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	captchaTimer.cancel();
    }
    
	/**
	 * Reports resume and pause to the analytics agent. The two calls stay paired across onResume
	 * and onPause.
	 */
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
    
    /**
     * Updates the send button once per second while running and restores it when finished. It
     * looks the button up by id on each call rather than holding a reference.
     */
    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ((Button) findViewById(R.id.send_captcha)).setText(R.string.send_captcha);
            ((Button) findViewById(R.id.send_captcha)).setBackgroundResource(R.drawable.green_button);
            findViewById(R.id.send_captcha).setEnabled(true);
        }

        /**
         * Shows whole seconds left, rounded down: 59 400 ms remaining displays "59 秒". Each tick
         * disables the button, so repeat taps can't request another code until onFinish enables it
         * again.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            ((Button) findViewById(R.id.send_captcha)).setText(millisUntilFinished / 1000 + " 秒");
            ((Button) findViewById(R.id.send_captcha)).setBackgroundResource(R.drawable.unclick_button_default);
            findViewById(R.id.send_captcha).setEnabled(false);
        }

    }
}
