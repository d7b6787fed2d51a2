/*
 * Login screen that takes a mobile number with a country code, or an email, plus a password, and
 * calls apiService.login. The password is sent as an MD5 hash. On success the callback stores the
 * user, token, superior id and role in prefs, makes the application reload the user id and reopen
 * its database, then opens MainTabActivity and finishes. A button switches between mobile and
 * email entry, which changes the input type, the length limit and how the identifier is built.
 * Registration runs from the menu as request 256, and a successful result closes this screen.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.entity.LoginInfo;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.ItemResponseHandler;
import com.talsarix.meixin.agent.util.Md5Util;
import com.talsarix.meixin.agent.util.ToastHelper;

/**
 * @description 登陆界面
 */
public class ActLogin extends BaseActivity {

	private EditText loginNameEdit; // 登陆用的邮箱或手机号码编辑框
	private EditText passwordEdit; // 密码编辑框
	private Button otherWayButton; // 切换到另一种登陆方式按钮
	private Button submitButton; // 提交按钮
	private ProgressDialog progressDialog; // 登陆进度条
	private TextView typeTitle; // 登陆类型标题
	private Spinner countrySpinner; // 国家选择
	private String countryCode; // 国家代码
	/**
	 * In mobile mode (false) the identifier sent is countryCode, a space, then the number; in
	 * email mode it is the text as typed.
	 */
	private boolean useEmailLogin = false; // 是否是邮箱登陆方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		// A "login_page" tracking event is sent as soon as the screen opens.
		trackEvent("login_page", new FriendRequestHandler());

		// The home and up buttons are hidden, so this screen offers no up navigation.
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		// 绑定各个视图控件
		bindViews();
	}

	// 绑定各个视图控件
	private void bindViews() {
		typeTitle = (TextView) findViewById(R.id.type_title);
		loginNameEdit = (EditText) findViewById(R.id.loginname);
		passwordEdit = (EditText) findViewById(R.id.pword);
		otherWayButton = (Button) findViewById(R.id.other_way);
		submitButton = (Button) findViewById(R.id.submit);

		// This watcher and the password watcher below each make the button green only while both
		// fields are non-empty; this is only visual, and the click handler checks the fields again
		// itself.
		loginNameEdit.addTextChangedListener(new TextWatcher() {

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
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0 && loginNameEdit.getText().length() > 0) {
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

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login name is checked first and the password second, so only the first empty
				// field shows an error.
				if (!TextUtils.isEmpty(loginNameEdit.getText())) {
					if (!TextUtils.isEmpty(passwordEdit.getText())) {
						RequestParams params = buildTokenParams();
						// The server gets the MD5 hash of the password, never the plain text; the
						// same hash is stored after a successful login.
						params.add("password", Md5Util.md5(passwordEdit.getText()
								.toString()));
						params.add("channel", "STORE");
						if (!useEmailLogin) {
							params.add("identifier", countryCode + " "
									+ loginNameEdit.getText().toString());

						} else {
							params.add("identifier", loginNameEdit.getText()
									.toString());
						}
						apiService.login(params, createLoginCallback());
					} else {
						passwordEdit.setError(getResources().getString(
								R.string.pwd_error));

					}

				} else {
					loginNameEdit.setError(getResources().getString(
							R.string.uname_error));

				}

			}

		});
		findViewById(R.id.find_pwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActLogin.this,
								com.talsarix.meixin.agent.activity.ActFindPwd.class);
						startActivity(intent);

					}
				});

		countrySpinner = (Spinner) findViewById(R.id.country_spinner);

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.item_login_country,
						R.layout.item_spinner_country);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(spinnerAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0, 1 and 2 choose the cn, us and au code strings; any other position
				// falls back to cn.
				switch (position) {
				case 0:
					countryCode = getResources().getString(
							R.string.item_code_cn);
					break;
				case 1:
					countryCode = getResources().getString(
							R.string.item_code_us);
					break;
				case 2:
					countryCode = getResources().getString(
							R.string.item_code_au);
					break;
				default:
					countryCode = getResources().getString(
							R.string.item_code_cn);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		this.otherWayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mobile mode shows the country spinner, uses a phone keyboard and allows 11
				// characters; email mode hides the spinner, shows the type title, uses an email
				// keyboard and allows 40 characters.
				if (useEmailLogin) {
					useEmailLogin = false;
					countrySpinner.setVisibility(View.VISIBLE);
					loginNameEdit.setHint(R.string.input_mobile);
					loginNameEdit
							.setInputType(InputType.TYPE_CLASS_PHONE);
					loginNameEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									11) });
					otherWayButton.setText(R.string.login_use_other_way);
				} else {
					useEmailLogin = true;
					countrySpinner.setVisibility(View.GONE);
					typeTitle.setVisibility(View.VISIBLE);
					loginNameEdit.setHint(R.string.input_email);
					loginNameEdit
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					loginNameEdit
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									40) });
					otherWayButton.setText(R.string.login_use_mobile);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 256 is registration; a successful result means login is no longer needed.
		if (resultCode == RESULT_OK && requestCode == 256) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_register, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_register:
			Intent intent = new Intent(this, ActRegister.class);
			startActivityForResult(intent, 256);
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 构造登陆回调函数
	private ItemResponseHandler createLoginCallback() {
		return new ItemResponseHandler() {

			@Override
			public void onStart() {
				// The progress dialog opens when the request starts and is closed in onFinish,
				// whether the login succeeded or failed.
				showProgress(R.string.waiting);
			}

			@Override
			public void handleItem(LoginInfo loginre) {
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				/* 存储用户信息 */
				loginre.getUserInfo().setPassword(Md5Util.md5(passwordEdit.getText().toString()));
				UserPrefs.saveUser(prefs, loginre.getUserInfo());
				UserPrefs.setToken(prefs, loginre.getToken());
				UserPrefs.setSuperiorId(prefs, loginre.getSuperiorId());
				
				UserPrefs.setRole(prefs, loginre.getRole());
				((MXApplication) getApplication()).loadUserId();
				((MXApplication) getApplication()).reopenDatabase();
				Intent intent = new Intent(ActLogin.this, MainTabActivity.class);

				startActivity(intent);
				Toast.makeText(ActLogin.this,
						getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				finish();
				

			}

			@Override
			public void handleError(ApiException e) {
				ToastHelper.showToast(getApplicationContext(), e.getCode());
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or error: it closes the dialog, hides the keyboard
				// if a view has focus, and broadcasts the maintab action.
				dismissProgress();
				if (getCurrentFocus()!=null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                		InputMethodManager.HIDE_NOT_ALWAYS);
				}

				Intent mainTabIntent = new Intent(
						"com.talsarix.meixin.agent.maintab");
				sendBroadcast(mainTabIntent);

			}

		};
	}

	/**
	 * The dialog is created once, so its message is the one from the first call; later calls show
	 * it again with that same text.
	 */
	protected ProgressDialog showProgress(int message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
		return progressDialog;
	}

	protected void dismissProgress() {
		try {
			// An IllegalArgumentException from dismiss, for example when the dialog's window is no
			// longer attached, is ignored.
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends a "shutdown" tracking event, then finishes and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			trackEvent("shutdown", new FriendRequestHandler());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
